package com.dortedex.wit.interfaces;

import com.dortedex.wit.camera.CameraAdapterItem;
import com.dortedex.wit.discover.DiscoveredCamera;

import java.util.List;

/**
 * Common interface for classes wishing to provide items to be displayed in the main application
 * camera grid.
 */
public interface CameraGridAdapterProvider {
    /**
     * Gets a single item that can be displayed in the main application camera grid.
     * @param position the position of the item.
     * @return a CameraAdapterItem object.
     */
    CameraAdapterItem getItem(int position);

    /**
     * Sets a list of cameras to show in the main application.
     * @param newCameraList The list of cameras to show.
     */
    void setCameraList(List<DiscoveredCamera> newCameraList);
}
