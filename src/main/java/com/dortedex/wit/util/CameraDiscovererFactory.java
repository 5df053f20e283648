/*
 * Hands out one shared camera discoverer, created as a WitCameraDiscoverer on the first call and
 * returned again on every later call.
 */
package com.dortedex.wit.util;

import com.dortedex.wit.discover.CameraDiscoverer;
import com.dortedex.wit.discover.WitCameraDiscoverer;

public class CameraDiscovererFactory {

    private static CameraDiscoverer cameraDiscoverer;

    public static CameraDiscoverer getCameraDiscoverer() {
        if (cameraDiscoverer == null) {
            cameraDiscoverer = new WitCameraDiscoverer();
        }

        return cameraDiscoverer;
    }
}
