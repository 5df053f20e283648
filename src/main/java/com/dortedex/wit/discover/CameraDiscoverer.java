package com.dortedex.wit.discover;

/**
 * Should be implemented by classes capable of discovering cameras.
 */
public interface CameraDiscoverer {

    /**
     * Starts discovering cameras.
     */
	public void start();
	
	/**
	 * Stops discovering cameras.
	 */
	public void stop();

    /**
     * Adds a listener for discovered cameras.
     * @param callback The callback to add.
     * @return Whether the callback was added.
     */
    public boolean addListener(CameraDiscoveryListener callback);

    /**
     * Removes a listener for discovered cameras.
     * @param callback The callback to remove.
     * @return Whether the callback was removed.
     */
    public boolean removeListener(CameraDiscoveryListener callback);
}
