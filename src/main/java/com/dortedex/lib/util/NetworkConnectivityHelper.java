/*
 * Asks the ConnectivityManager for the active network and reports true only when there is one and
 * it is connected.
 */
package com.dortedex.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkConnectivityHelper {

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means no network is active, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
