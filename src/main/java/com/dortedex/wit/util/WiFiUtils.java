/*
 * Answers Wi-Fi questions through the system ConnectivityManager and WifiManager. getCurrentSSID
 * reports an SSID only while the Wi-Fi network is connected and the SSID is non-empty.
 * isConnectedToWiFi depends entirely on that SSID, so a connected network that reports no SSID
 * counts as not connected.
 */
package com.dortedex.wit.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WiFiUtils {
    public static NetworkInfo getCurrentWiFi(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    public static String getCurrentSSID(Context context) {
        String ssid = null;

        NetworkInfo networkInfo = getCurrentWiFi(context);
        if (networkInfo != null && networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String tempSSID = wifiInfo.getSSID();

            if (wifiInfo != null
                    && tempSSID != null
                    && tempSSID.length() > 0) {
                ssid = tempSSID;
            }
        }

        return ssid;
    }

    public static boolean isConnectedToWiFi(Context context) {
        return getCurrentSSID(context) != null;
    }


    /**
     * True only while the Wi-Fi link is in the step of obtaining its IP address, such as waiting
     * on DHCP. False when the system gives no Wi-Fi network info.
     */
    public static boolean isObtainingWiFiIpAddress(Context context) {
        NetworkInfo networkInfo = getCurrentWiFi(context);
        return networkInfo != null
                && networkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR;
    }
}
