/*
 * Builds a CameraAdapterItem on demand for a list position by reading the camera at that index and
 * taking its name and first video source. The list is kept by reference and can be replaced
 * through setCameraList. Each getItem call creates a fresh item, so later changes to the list or
 * the camera show up on the next call.
 */
package com.dortedex.wit.camera;

import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.interfaces.CameraGridAdapterProvider;

import java.util.List;

/*
    Provides one CameraAdapterItem per camera, using the camera's first video source.
 */

public class CameraAdapterProvider implements CameraGridAdapterProvider {

    private List<DiscoveredCamera> cameraList;

    public CameraAdapterProvider(List<DiscoveredCamera> cameraList) {
        this.cameraList = cameraList;
    }

    @Override
    public CameraAdapterItem getItem(int position) {
        // The same index is looked up three times, here and inside both helpers; a position
        // outside the list makes List.get throw.
        DiscoveredCamera camera = getCamera(position);
        VideoSource videoSource = getVideoSource(position);
        return new CameraAdapterItem(getName(position), camera, videoSource);
    }


    @Override
    public void setCameraList(List<DiscoveredCamera> cameraList) {
        this.cameraList = cameraList;
    }


    private DiscoveredCamera getCamera(int position) {
        return cameraList.get(position);
    }

    private VideoSource getVideoSource(int position) {
        DiscoveredCamera camera = getCamera(position);
        // A camera whose sources are [A, B] yields A; a null camera, or one where hasVideoSources
        // is false, yields null.
        return camera != null && camera.hasVideoSources() ? camera.getVideoSources().get(0) : null;
    }

    private String getName(int position) {
        DiscoveredCamera camera = getCamera(position);
        return camera != null ? camera.getName() : null;
    }


}
