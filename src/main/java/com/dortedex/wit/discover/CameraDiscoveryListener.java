package com.dortedex.wit.discover;

/**
 * Receives camera discovery events: a camera found, a camera lost, and a camera that has moved to
 * another network.
 */
public interface CameraDiscoveryListener {
    /**
     * Indicates that a new camera has been discovered.
     * @param discoveredCamera The camera that was discovered.
     */
	public void onCameraDiscovered(DiscoveredCamera discoveredCamera);

	/**
	 * Indicates that a discovered camera has gone out of reach.
	 * @param discoveredCamera The camera that is out of reach
	 */
	public void onCameraLost(DiscoveredCamera discoveredCamera);

	/**
	 * Indicates that a discovered camera has changed network.
     * @param discoveredCamera The camera that has changed network.
     */
	public void onCameraNetworkChanged(DiscoveredCamera discoveredCamera);
}
