/*
 * Formats the current Wi-Fi IPv4 address as dotted decimal. setContext must be called before
 * getAddress, because getAddress reads the stored static Application.
 */
package com.dortedex.wit.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class AddressUtils {
    
    private static Application context;

    public static void setContext(Application context) {
        AddressUtils.context = context;
    }

    public static String getAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        // The lowest byte of the int is the first octet, so 0x0100A8C0 gives 192.168.0.1.
        return String.format(Locale.US,
                "%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
    }
}
