/*
 * Sets a camera's capture mode in two stages. On creation it fetches the available modes and turns
 * them into radio buttons. On OK it sends the chosen mode. A successful update does not end the
 * step: the helper starts a delayed login, and the step only completes when the broker delivers
 * CAMERA_LOGIN_ATTEMPT_COMPLETED to onEvent. isSetCaptureModeOngoing links the two stages, so only
 * a login result that arrives during this activity's own update is acted on.
 */
package com.dortedex.wit;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dortedex.lib.ui.radiogroup.RadioButtonData;
import com.dortedex.lib.ui.radiogroup.RadioGroupHelper;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.enums.ApplicationEvent;
import com.dortedex.wit.helpers.CaptureModeHelper;
import com.dortedex.wit.interfaces.ApplicationEventListener;
import com.dortedex.wit.objects.CaptureMode;
import com.dortedex.wit.vapix.VapixCaptureModeUpdater;
import com.dortedex.wit.vapix.VapixCaptureModesFetcher;

import java.util.List;

public class SetCaptureModeWizardActivity extends SetupWizardBaseActivity implements ApplicationEventListener, VapixCaptureModesFetcher.FetchCaptureModesListener, VapixCaptureModeUpdater.UpdateCaptureModeListener {

	private CaptureModeHelper captureModeHelper;
	/**
	 * Set on OK and cleared by either handler below; while it is false, login events are ignored.
	 */
	private boolean isSetCaptureModeOngoing;

	private RadioGroup radioGroup;
	private List<RadioButtonData> captureModeButtons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_device_capture_mode);
		init();

		// The progress view is hidden by whichever fetch callback fires.
		showProgressView();
		captureModeHelper.fetchData();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Subscription lasts only while the activity is started; a login that completes while it
		// is stopped reaches it here, replayed by the broker, unless another listener took it.
		ApplicationEventBroker.subscribe(ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ApplicationEventBroker.unsubscribe(ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED, this);
	}

	@Override
	public void onEvent(ApplicationEvent event, Object eventArg) {
		// The cast relies on the argument of this event being the camera whose login finished.
		DiscoveredCamera device = (DiscoveredCamera) eventArg;
		// The serial number is matched to deviceId ignoring case, so events from other cameras
		// pass through untouched.
		if (isSetCaptureModeOngoing && deviceId.equalsIgnoreCase(device.getSerialNumber())) {
			// A connected status after the re-login counts as success; any other status counts as
			// failure.
			if (device.isStatusConnected())
				handleSetCaptureModeSuccess();
			else
				handleSetCaptureModeFailure();
		}
	}

	@Override
	protected void init() {
		super.init();
		captureModeHelper = new CaptureModeHelper(this, deviceId, this, this);
		radioGroup = (RadioGroup) findViewById(R.id.set_capture_mode_radio_group);
	}

	@Override
	public void onCaptureModeUpdated(String captureMode) {
		// The helper's login result comes back through onEvent, not through this callback.
		captureModeHelper.startDelayedLogin(captureMode);
	}

	@Override
	public void onCaptureModeUpdateFailed() {
		handleSetCaptureModeFailure();
	}

	@Override
	public void onCaptureModesFetched(List<CaptureMode> captureModes) {
		// captureModeButtons stays null until this runs.
		captureModeButtons = captureModeHelper.createCaptureModeButtons(captureModes);
		hideProgressView();
		new RadioGroupHelper(this, radioGroup).addRadioButtons(captureModeButtons);
	}

	@Override
	public void onFetchCaptureModesFailed() {
		hideProgressView();
		// No buttons are added, so the group stays empty.
		Toast.makeText(this, getString(R.string.device_settings_no_capture_mode), Toast.LENGTH_LONG).show();
	}

	public void onOkButtonClicked(View view) {
		// OK does nothing until a mode is checked, which also keeps it idle when the fetch failed.
		if (radioGroup.getCheckedRadioButtonId() != View.NO_ID && connectInstructionsHandler.verifyWitSsid()) {
			showProgressView();
			isSetCaptureModeOngoing = true;
			int selectedIndex = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));
			// The index is taken from the child position and must match the order of
			// captureModeButtons.
			String captureMode = captureModeButtons.get(selectedIndex).getValue();
			captureModeHelper.updateCaptureMode(captureMode);
		}
	}

	/**
	 * Clearing the flag makes later login events for this device a no-op.
	 */
	private void handleSetCaptureModeFailure() {
		isSetCaptureModeOngoing = false;
		hideProgressView();
		Toast.makeText(this, getString(R.string.set_capture_mode_failed), Toast.LENGTH_LONG).show();
	}

	private void handleSetCaptureModeSuccess() {
		isSetCaptureModeOngoing = false;
		hideProgressView();
		intentHelper.startNextActivityForDevice(this, deviceId);
		finish();
	}

}
