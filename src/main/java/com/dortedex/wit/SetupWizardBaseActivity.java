/*
 * Shared base for the setup wizard steps. init reads the device id from the intent extra, titles
 * the screen with the camera's name, labels the OK button, and sets up the progress overlay with a
 * device-list button. Subclasses call setContentView before init because init looks up views in
 * the layout. Back, cancel and the overlay button all leave through popToDeviceList.
 */
package com.dortedex.wit;

import android.view.View;
import android.widget.Button;

import com.dortedex.lib.ui.FullscreenProgressView;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.IntentHelper;

public class SetupWizardBaseActivity extends BaseActivity implements View.OnClickListener {

	protected String deviceId;

	protected Button okButton;
	protected FullscreenProgressView progressView;

	protected IntentHelper intentHelper;

	@Override
	public void onBackPressed() {
		popToDeviceList();
	}

	/**
	 * Only the progress view's button is given this listener in init.
	 */
	@Override
	public void onClick(View view) {
		popToDeviceList();
	}

	public void onCancelButtonClicked(View view) {
		popToDeviceList();
	}

	protected void init() {
		deviceId = getIntent().getStringExtra(DiscoveredCamera.KEY);
		setTitle(DiscoveredCamera.get(deviceId).getName());
		okButton = (Button) findViewById(R.id.setup_wizard_ok_button);
		okButton.setText(getPrimaryButtonText());
		progressView = (FullscreenProgressView) findViewById(R.id.setup_wizard_progress_view);
		progressView.getButton().setText(getString(R.string.device_list));
		progressView.getButton().setOnClickListener(this);
		intentHelper = new IntentHelper();
	}

	protected void showProgressView() {
		// The back button is hidden while a request is in progress and restored in
		// hideProgressView.
		setBackButtonVisibility(false);
		progressView.setVisibility(View.VISIBLE);
	}

	protected void hideProgressView() {
		setBackButtonVisibility(true);
		progressView.setVisibility(View.GONE);
	}

	protected void popToDeviceList() {
		hideProgressView();
		intentHelper.popToDeviceList(this);
	}

	/**
	 * The label is "finish" only when both capture frequency and capture mode are set. For
	 * example, if only the frequency is set, it reads "next".
	 */
	protected String getPrimaryButtonText() {
		DiscoveredCamera device = DiscoveredCamera.get(deviceId);
		if (device.isCaptureFrequencySet() && device.isCaptureModeSet()) {
			return getString(R.string.app_finish);
		} else {
			return getString(R.string.app_next);
		}
	}

}
