// Stand-in for com.amazonaws.mobileconnectors.cognito.exceptions.NetworkException (aws-android-sdk-cognito is
// not served): a failure to reach the network.
package com.amazonaws.mobileconnectors.cognito.exceptions;

import com.amazonaws.AmazonClientException;

public class NetworkException extends AmazonClientException {
    public NetworkException(String message) {
        super(message);
    }
}
