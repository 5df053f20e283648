/*
 * Changes a camera's capture frequency and builds the two radio buttons for choosing it. Requests
 * use the default user name and the password saved for the camera. A new request cancels the
 * previous one, so only the latest update stays active.
 */
package com.dortedex.wit.helpers;

import android.content.Context;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.ui.radiogroup.RadioButtonData;
import com.dortedex.wit.R;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.vapix.VapixCaptureFrequencyUpdater;

import java.util.ArrayList;
import java.util.List;

public class CaptureFrequencyHelper {

	private TaskCancellation cancellation;
	private String deviceId;
	private Context context;
	private VapixCaptureFrequencyUpdater.UpdateCaptureFrequencyListener updateListener;
	private CredentialsPrefsHelper credentialsPrefsHelper;

	/**
	 * These strings serve both as the tags of the radio buttons and as the values compared with
	 * the camera's stored frequency.
	 */
	private static final String CAPTURE_FREQUENCY_50_HZ = "50Hz";
	private static final String CAPTURE_FREQUENCY_60_HZ = "60Hz";


	public CaptureFrequencyHelper(Context context, String deviceId, VapixCaptureFrequencyUpdater.UpdateCaptureFrequencyListener updateListener) {
		this.context = context;
		this.deviceId = deviceId;
		this.updateListener = updateListener;
		this.credentialsPrefsHelper = new CredentialsPrefsHelper(context);
	}

	public void updateCaptureFrequency(String captureFrequency) {
		// The previous request is cancelled and a fresh cancellation token created, so this update
		// can be cancelled on its own.
		cancelRequest();
		cancellation = new TaskCancellation();

		DiscoveredCamera camera = DiscoveredCamera.get(deviceId);
		String username = Constants.DEFAULT_USER_NAME;
		// This is the same preference entry that LoginResultManager writes after a successful
		// login.
		String password = credentialsPrefsHelper.getPassword(camera);
		VapixCaptureFrequencyUpdater captureFrequencyUpdater = new VapixCaptureFrequencyUpdater(camera, username, password, cancellation, updateListener, captureFrequency);
		captureFrequencyUpdater.execute();
	}

	public void cancelRequest() {
		if (cancellation != null) {
			cancellation.cancel();
		}
	}

	public List<RadioButtonData> createCaptureFrequencyButtons() {
		List<RadioButtonData> captureModeButtons = new ArrayList<RadioButtonData>();

		DiscoveredCamera camera = DiscoveredCamera.get(deviceId);
		// Only an exact "50Hz" selects the first button; any other value, or null, selects 60Hz.
		boolean is50HzSelected = CAPTURE_FREQUENCY_50_HZ.equals(camera.getCaptureFrequency());
		captureModeButtons.add(new RadioButtonData(is50HzSelected, context.getString(R.string.device_settings_capture_frequency_fifty_hz), CAPTURE_FREQUENCY_50_HZ));
		captureModeButtons.add(new RadioButtonData(!is50HzSelected, context.getString(R.string.device_settings_capture_frequency_sixty_hz), CAPTURE_FREQUENCY_60_HZ));

		return captureModeButtons;
	}

}
