/*
 * Builds the HTTP address of a camera's advanced setup page from the address the camera was
 * reached at and its port.
 */
package com.dortedex.wit.helpers;

import com.dortedex.wit.discover.DiscoveredCamera;

import java.util.Locale;

public class DeviceUrlHelper {

    private static final String AXIS_ADVANCED_SETTINGS_URL_SUFFIX = "operator/basic.shtml";

    public static String getAdvancedSetupUrl(DiscoveredCamera device) {
        return getDeviceUrl(device) + AXIS_ADVANCED_SETTINGS_URL_SUFFIX;
    }

    private static String getDeviceUrl(DiscoveredCamera device) {
        // Locale.ROOT keeps the port as ASCII digits in any device locale; the trailing slash lets
        // the suffix be appended directly.
        return String.format(Locale.ROOT,
                "%s://%s:%d/", Constants.PROTOCOL_HTTP, device.getAcceptedAddress(), device.getPort());
    }
}
