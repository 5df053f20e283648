/*
 * Collects a new camera password and its confirmation and checks them through
 * UpdatePasswordHelper. If they pass, it sends the change request. On success it marks the camera
 * record as having a password, saves it, stores the new password in credentials preferences, and
 * moves to the next step. Failures and validation errors are shown inline in errorTextView.
 * newPassword carries the typed value from the click to the success callback.
 */
package com.dortedex.wit;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;
import com.dortedex.wit.helpers.UpdatePasswordHelper;
import com.dortedex.wit.vapix.VapixPasswordUpdater;

public class SetPasswordWizardActivity extends SetupWizardBaseActivity implements VapixPasswordUpdater.UpdatePasswordListener {

	private CredentialsPrefsHelper credentialsPrefsHelper;
	private UpdatePasswordHelper updatePasswordHelper;

	private EditText pwdEditText;
	private EditText confirmPwdEditText;
	private TextView errorTextView;

	/**
	 * Overwritten on every OK click; onPasswordUpdated reads it, so it holds the value of the
	 * latest request.
	 */
	private String newPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_device_password);
		init();
	}

	@Override
	public void onPasswordUpdated() {
		DiscoveredCamera device = DiscoveredCamera.get(deviceId);
		device.setPasswordSet(true);
		device.save();
		// The record is looked up again after saving and handed to the prefs helper together with
		// the new password.
		credentialsPrefsHelper.setPassword(DiscoveredCamera.get(deviceId), newPassword);

		hideProgressView();
		intentHelper.startNextActivityForDevice(this, deviceId);
		finish();
	}

	@Override
	public void onPasswordUpdateFailed() {
		hideProgressView();
		displayErrorMessage(getString(R.string.error_password_general));
	}

	@Override
	protected void init() {
		super.init();
		pwdEditText = (EditText) findViewById(R.id.device_set_password_edit_text);
		confirmPwdEditText = (EditText) findViewById(R.id.device_confirm_password_edit_text);
		errorTextView = (TextView) findViewById(R.id.device_set_password_error_text_view);
		credentialsPrefsHelper = new CredentialsPrefsHelper(this);
		updatePasswordHelper = new UpdatePasswordHelper(deviceId, this, this);
	}

	@Override
	protected void popToDeviceList() {
		// Back, cancel and the progress-view button all lead here, so any pending change request
		// is cancelled before leaving.
		updatePasswordHelper.cancelRequest();
		super.popToDeviceList();
	}

	public void onOkButtonClicked(View view) {
		if (connectInstructionsHandler.verifyWitSsid()) {
			newPassword = pwdEditText.getText().toString();
			String confirmPwd = confirmPwdEditText.getText().toString();
			// When validation fails, nothing is sent and no progress is shown; the helper supplies
			// the specific error text.
			if (updatePasswordHelper.isPasswordValid(newPassword, confirmPwd)) {
				// Clears an error left over from an earlier attempt.
				hideErrorMessage();
				showProgressView();
				updatePasswordHelper.executeChangePasswordRequest(newPassword);
			} else {
				displayErrorMessage(updatePasswordHelper.getPasswordErrorMessage(newPassword, confirmPwd));
			}
		}
	}

	private void displayErrorMessage(String message) {
		errorTextView.setText(message);
		errorTextView.setVisibility(View.VISIBLE);
	}

	private void hideErrorMessage() {
		errorTextView.setVisibility(View.GONE);
	}

}
