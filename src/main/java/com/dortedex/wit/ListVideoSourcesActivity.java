/*
 * Reuses the camera grid to show the video sources of one device, looked up by the id passed in
 * the intent under "discoveredCamera". The overrides replace the camera list with that single
 * device and build one cell per video source. Discovery callbacks do nothing, and a refresh only
 * fetches snapshots again for every source. Tapping a cell starts the video activity for that
 * source's number.
 */
package com.dortedex.wit;

import android.os.Bundle;

import com.dortedex.wit.camera.CameraAdapterItem;
import com.dortedex.wit.camera.VideoSource;
import com.dortedex.wit.camera.VideoSourceAdapterProvider;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.interfaces.CameraGridAdapterProvider;

import java.util.ArrayList;
import java.util.Arrays;

public class ListVideoSourcesActivity extends ListCamerasActivity {

	private String deviceId;
	private DiscoveredCamera device;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be read before super.onCreate, which already calls getCameras and therefore
		// getDevice; the flags are set afterwards because super.onCreate sets both to true.
		deviceId = getIntent().getStringExtra(DiscoveredCamera.KEY);
		super.onCreate(savedInstanceState);
		setTitle(getDevice().getName());
		shouldResetAcceptedAddressOnRefresh = false;
		shouldKillProcessOnBackPressed = false;
	}
	
	@Override
	public void updateStatusInCameraAdapter(DiscoveredCamera camera) {
		super.updateStatusInCameraAdapter(camera);
		// The superclass call handles source 0; the current resolutions are cleared, then the loop
		// fetches the sources from index 1 on.
		resetResolutionsMap();
		for (int index = 1; index < camera.getVideoSources().size(); index++) {
			VideoSource videoSource = camera.getVideoSources().get(index);
			setupResolutions(camera, videoSource);
			fetchSnapshot(camera, videoSource);
		}
	}
	
	@Override
	public void onCameraDiscovered(DiscoveredCamera camera) {
		// Nothing should happen when we discover cameras
	}
	
	@Override
	public void onCameraLost(DiscoveredCamera camera) {
		// Nothing should happen when cameras are lost
	}

	@Override
	protected ArrayList<DiscoveredCamera> getCameras() {
		// A one-element list, so the inherited loops over cameras act on this device alone.
		return new ArrayList<DiscoveredCamera>(Arrays.asList(getDevice()));
	}

	@Override
	protected ArrayList<CameraAdapterItem> getCameraAdapterItemList() {
		ArrayList<CameraAdapterItem> adapterCameraList = new ArrayList<CameraAdapterItem>();
		for (VideoSource videoSource : getDevice().getVideoSources()) {
			CameraAdapterItem adapterItem = createCameraAdapterItem(videoSource);
			if (adapterItem != null) {
				adapterCameraList.add(adapterItem);
			}
		}
		return adapterCameraList;
	}

	@Override
	protected CameraGridAdapterProvider createCameraAdapterProvider() {
		return new VideoSourceAdapterProvider(getDevice());
	}

	@Override
	protected void handleItemClicked(DiscoveredCamera camera, int position) {
		if (connectInstructionsHandler.verifyWitSsid()) {
			// The position indexes the device's video sources in the order
			// getCameraAdapterItemList uses; onSuccessfulLogin passes 0, so a login opens the
			// first source.
			VideoSource videoSource = camera.getVideoSources().get(position);
			intentHelper.startVideoActivity(this, camera.getSerialNumber(), videoSource.getVideoSourceNumber());
		}
	}

	@Override
	protected void refreshCameras() {
		// Unlike the base refresh, addresses are kept and discovery is not restarted; only this
		// device's snapshots are fetched again.
		showRefreshAnimation();
		connectInstructionsHandler.verifyWitSsid();
		updateStatusInCameraAdapter(getDevice());
	}

    @Override
    protected boolean shouldShowMultipleVideoSourcesIcon() {
        return false;
    }

	private CameraAdapterItem createCameraAdapterItem(VideoSource videoSource) {
		// Each item carries the device and one video source and is named after that source.
		return videoSource != null ? new CameraAdapterItem(videoSource.getName(), getDevice(), videoSource) : null;
	}

	private DiscoveredCamera getDevice() {
		// Loaded by id on first use, then cached.
		if (device == null) {
			device = DiscoveredCamera.get(deviceId);
		}
		return device;
	}

}
