/*
 * Supplies grid items for one camera, making one item per video source by index into that camera's
 * video source list. Each item is labelled with the source's name, or with the camera's name when
 * the source or its name is null.
 */
package com.dortedex.wit.camera;

import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.interfaces.CameraGridAdapterProvider;

import java.util.List;

public class VideoSourceAdapterProvider implements CameraGridAdapterProvider {

    private DiscoveredCamera camera;

    public VideoSourceAdapterProvider(DiscoveredCamera camera) {
        this.camera = camera;
    }

    @Override
    public CameraAdapterItem getItem(int position) {
        VideoSource videoSource = getVideoSource(position);
        return new CameraAdapterItem(getName(position), camera, videoSource);
    }

    @Override
    public void setCameraList(List<DiscoveredCamera> cameraList) {
        // Only a list holding exactly one camera replaces the held camera; a null list or any
        // other size is ignored.
        if ((cameraList != null) && (cameraList.size() == 1)) {
            this.camera = cameraList.get(0);
        }
    }

    private VideoSource getVideoSource(int position) {
        // The position indexes the camera's video source list directly, so it must be in that
        // list's range.
        return camera.getVideoSources().get(position);
    }

    private String getName(int position) {
        VideoSource videoSource = getVideoSource(position);

        if ((videoSource == null) || (videoSource.getName() == null)) {
            return camera.getName();
        }

        return videoSource.getName();
    }
}
