/*
 * Lets the user choose a capture frequency from radio buttons built by CaptureFrequencyHelper and
 * sends the chosen value through that helper. The helper reports back to this activity through the
 * listener callbacks. On success the frequency and its set flag are written to the stored camera
 * record and the wizard moves on. On failure the screen stays open for another try.
 */
package com.dortedex.wit;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dortedex.lib.ui.radiogroup.RadioButtonData;
import com.dortedex.lib.ui.radiogroup.RadioGroupHelper;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.CaptureFrequencyHelper;
import com.dortedex.wit.vapix.VapixCaptureFrequencyUpdater;

import java.util.List;

public class SetCaptureFrequencyWizardActivity extends SetupWizardBaseActivity implements VapixCaptureFrequencyUpdater.UpdateCaptureFrequencyListener {

	private CaptureFrequencyHelper captureFrequencyHelper;

	private RadioGroup radioGroup;
	private List<RadioButtonData> captureFrequencyButtons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_device_capture_frequency);
		init();
	}

	/**
	 * Runs once the camera accepted the value; the record is saved before the next screen starts.
	 */
	@Override
	public void onCaptureFrequencyUpdated(String captureFrequency) {
		DiscoveredCamera device = DiscoveredCamera.get(deviceId);
		device.setCaptureFrequency(captureFrequency);
		device.setCaptureFrequencySet(true);
		device.save();

		hideProgressView();
		intentHelper.startNextActivityForDevice(this, deviceId);
		finish();
	}

	@Override
	public void onCaptureFrequencyUpdateFailed() {
		// The activity is not finished, so the user can pick again and retry.
		hideProgressView();
		Toast.makeText(this, getString(R.string.set_capture_frequency_failed), Toast.LENGTH_LONG).show();
	}

	public void onOkButtonClicked(View view) {
		if (connectInstructionsHandler.verifyWitSsid()) {
			showProgressView();
			// The checked button's child position is used as an index into
			// captureFrequencyButtons, so the two must keep the same order.
			int selectedIndex = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));
			String captureFrequency = captureFrequencyButtons.get(selectedIndex).getValue();
			captureFrequencyHelper.updateCaptureFrequency(captureFrequency);
		}
	}

	@Override
	protected void init() {
		super.init();
		// This activity is passed in as the listener, so both update outcomes arrive in the
		// callbacks above.
		captureFrequencyHelper = new CaptureFrequencyHelper(this, deviceId, this);
		captureFrequencyButtons = captureFrequencyHelper.createCaptureFrequencyButtons();
		radioGroup = (RadioGroup) findViewById(R.id.set_capture_frequency_radio_group);
		new RadioGroupHelper(this, radioGroup).addRadioButtons(captureFrequencyButtons);
	}

}
