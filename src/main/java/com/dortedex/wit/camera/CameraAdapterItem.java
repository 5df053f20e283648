/*
 * Holds a display name, a DiscoveredCamera and a VideoSource together as one mutable grid cell
 * item, with a plain getter and setter for each.
 */
package com.dortedex.wit.camera;

import com.dortedex.wit.discover.DiscoveredCamera;

/*
    Pairs up a VideoSource with the DiscoveredCamera it belongs to.
 */

public class CameraAdapterItem {

    private String name;
    private DiscoveredCamera camera;
    private VideoSource videoSource;

    /**
     * Nothing is checked here, so any argument may be null; CameraAdapterProvider passes a null
     * name or null source when the camera lacks one.
     */
    public CameraAdapterItem(String name, DiscoveredCamera camera, VideoSource videoSource) {
        this.name = name;
        this.camera = camera;
        this.videoSource = videoSource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DiscoveredCamera getCamera() {
        return camera;
    }

    public void setCamera(DiscoveredCamera camera) {
        this.camera = camera;
    }

    public VideoSource getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(VideoSource videoSource) {
        this.videoSource = videoSource;
    }
}
