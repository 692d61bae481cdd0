/*
 * Classifies the device's active network into a small integer code and keeps the latest result in
 * a shared static field. detectState is the only place that writes that field.
 */
package com.dramerio.tmelib.internal.adcache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkStateDetector {

    public static class NetworkState {
        /**
         * Code 0 means no usable network. As set by detectState, 1 is Wi-Fi, 2 is mobile and 3 is
         * any other connected type.
         */
        int typeCode = 0;

        public NetworkState(int typeCode) {
            this.typeCode = typeCode;
        }

        public boolean isConnected() {
            return typeCode != 0;
        }
    }

    /**
     * Holds whatever detectState returned last, and stays null until detectState first runs.
     */
    static NetworkState currentState;
    static ArrayList<Object> pendingEvents = new ArrayList<>();

    public static NetworkState detectState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        NetworkState networkState;

        // A network that is still connecting already counts, so it gets a nonzero code. A null
        // active network falls through to code 0.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                networkState = new NetworkState(1);
                currentState = networkState;

                return networkState;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkState = new NetworkState(2);
                currentState = networkState;

                return networkState;
            } else {
                networkState = new NetworkState(3);
                currentState = networkState;

                return networkState;
            }
        }

        networkState = new NetworkState(0);
        currentState = networkState;
        return networkState;
    }
}
