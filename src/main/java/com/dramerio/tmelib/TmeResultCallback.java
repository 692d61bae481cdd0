/*
 * One-method callback for an asynchronous result; the settings fetch passes null when it fails.
 */
package com.dramerio.tmelib;

public interface TmeResultCallback<T> {
    void onResult(T result);
}
