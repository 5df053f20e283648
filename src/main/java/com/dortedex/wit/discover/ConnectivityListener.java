package com.dortedex.wit.discover;

import android.net.NetworkInfo;

/**
 * Should be implemented by classes capable of listening for WiFi connectivity changes.
 */
public interface ConnectivityListener {

    /**
     * Indicates whether the network connection state has changed or not.
     * @param info NetworkInfo, contains detailed state and type of the connection.
     */
	void onWiFiConnectivityChanged(NetworkInfo info);
}
