/*
 * Shows one camera's settings list and carries out the edits reached from it: network settings,
 * password, capture frequency, capture mode and a browser jump to advanced setup. A tap arrives in
 * onChildClick, which opens a dialog; confirming it hands the chosen value to a helper, and the
 * outcome comes back through the listener callbacks implemented here. A capture mode change is not
 * finished when the helper reports success: a delayed login follows, and its result reaches
 * onEvent, with isSetCaptureModeOngoing marking that a change is pending. Password and frequency
 * results are saved to the stored DiscoveredCamera record.
 */
package com.dortedex.wit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dortedex.lib.ui.DialogBuilder;
import com.dortedex.lib.ui.SectionListView;
import com.dortedex.lib.ui.radiogroup.RadioButtonData;
import com.dortedex.lib.ui.radiogroup.RadioGroupDialogHandler;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.enums.ApplicationEvent;
import com.dortedex.wit.helpers.CaptureFrequencyHelper;
import com.dortedex.wit.helpers.CaptureModeHelper;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;
import com.dortedex.wit.helpers.DeviceUrlHelper;
import com.dortedex.wit.helpers.UpdatePasswordHelper;
import com.dortedex.wit.objects.CaptureMode;
import com.dortedex.wit.settings.DeviceSettingsAdapter;
import com.dortedex.wit.settings.DeviceSettingsAdapterItem;
import com.dortedex.wit.vapix.VapixCaptureFrequencyUpdater;
import com.dortedex.wit.vapix.VapixCaptureModeUpdater;
import com.dortedex.wit.vapix.VapixCaptureModesFetcher;
import com.dortedex.wit.vapix.VapixPasswordUpdater;

import java.util.List;

public class DeviceSettingsActivity extends DeviceSettingsBaseActivity implements VapixCaptureModesFetcher.FetchCaptureModesListener,
		RadioGroupDialogHandler.RadioGroupDialogListener, VapixCaptureFrequencyUpdater.UpdateCaptureFrequencyListener,
		VapixCaptureModeUpdater.UpdateCaptureModeListener, VapixPasswordUpdater.UpdatePasswordListener {
	private CredentialsPrefsHelper credentialsPrefsHelper;
	private UpdatePasswordHelper updatePasswordHelper;

	private CaptureFrequencyHelper captureFrequencyHelper;
	private CaptureModeHelper captureModeHelper;

	/**
	 * Holds the most recently inflated password dialog layout; the enable, progress and error
	 * helpers below read it, so they may only run after displayChangePasswordDialog.
	 */
	private View dialogView;
	private Dialog setPasswordDialog;

	/**
	 * Kept in the same order as the dialog's buttons, so a selectedIndex from the handler maps
	 * straight to a value.
	 */
	private List<RadioButtonData> captureFrequencyButtons;
	private List<RadioButtonData> captureModeButtons;

	/**
	 * Each handler is rebuilt every time its dialog opens; callbacks tell the two apart by
	 * reference, since both report to this activity.
	 */
	private RadioGroupDialogHandler captureFrequencyHandler;
	private RadioGroupDialogHandler captureModeHandler;

	/**
	 * True from confirming a capture mode until success, failure or cancel; onEvent ignores login
	 * results while it is false.
	 */
	private boolean isSetCaptureModeOngoing;
	/**
	 * Captured on OK and read again in onPasswordUpdated to store in preferences.
	 */
	private String newPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_settings);
		// Runs after setContentView because getListView looks the list up in this layout.
		init();
	};

	@Override
	public void onEvent(ApplicationEvent event, Object eventArg) {
		// The base class reloads the list, so a login after a change shows the new values.
		super.onEvent(event, eventArg);
		// The cast expects the login event to carry a DiscoveredCamera.
		DiscoveredCamera device = (DiscoveredCamera) eventArg;
		// The broker delivers login results for every camera, so only this device's result counts,
		// and only while a capture mode change is pending.
		if (isSetCaptureModeOngoing && deviceId.equalsIgnoreCase(device.getSerialNumber())) {
			// A connected login after the change counts as success; anything else reopens the mode
			// dialog with an error toast.
			if (device.isStatusConnected()) {
				handleSetCaptureModeSuccess();
			} else {
				handleSetCaptureModeFailure();
			}
		}
	}

	@Override
	public void onPasswordUpdated() {
		// The device is marked as having a password and persisted, then the new password is stored
		// in preferences; fields are re-enabled before the dialog closes.
		DiscoveredCamera device = DiscoveredCamera.get(deviceId);
		device.setPasswordSet(true);
		device.save();
		credentialsPrefsHelper.setPassword(device, newPassword);
		enableSetPasswordDialogViews();
		hideSetPasswordProgressBar();
		dismissSetPasswordDialog();
		Toast.makeText(this, getString(R.string.password_changed), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPasswordUpdateFailed() {
		// The dialog stays open with its fields enabled so the user can retry.
		hideSetPasswordProgressBar();
		displayErrorMessage(getString(R.string.error_password_general));
		enableSetPasswordDialogViews();
	}

	@Override
	public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
		// Item types with no action return false so the list view may handle the click itself.
		boolean handled = true;
		DeviceSettingsAdapterItem item = (DeviceSettingsAdapterItem) adapter.getChild(groupPosition, childPosition);
		switch (item.getType()) {
		case NETWORK:
			intentHelper.startDeviceNetworkSettingsActivity(this, deviceId);
			break;
		case PASSWORD:
			displayChangePasswordDialog();
			break;
		case CAPTURE_FREQUENCY:
			displayCaptureFrequencyDialog();
			break;
		case CAPTURE_MODE:
			displayCaptureModesDialog();
			break;
		case ADVANCED_SETUP:
			displayAdvancedSetupDialog();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public void onPositiveButtonClicked(RadioGroupDialogHandler handler, int selectedIndex) {
		// The choice dialog closes and a progress view takes its place while the request runs.
		handler.dismissDialog();
		handler.showProgressView();
		if (handler == captureFrequencyHandler) {
			String captureFrequency = captureFrequencyButtons.get(selectedIndex).getValue();
			captureFrequencyHelper.updateCaptureFrequency(captureFrequency);
		} else if (handler == captureModeHandler) {
			// Set before the request starts so the login event that follows success is recognised.
			isSetCaptureModeOngoing = true;
			String captureMode = captureModeButtons.get(selectedIndex).getValue();
			captureModeHelper.updateCaptureMode(captureMode);
		}
	}

	@Override
	public void onNegativeButtonClicked(RadioGroupDialogHandler handler) {
		// Both helpers are cancelled whichever dialog was open, and the pending flag is cleared so
		// a later login is not taken as this change's result.
		cancelRequest();
		isSetCaptureModeOngoing = false;
		handler.removeProgressView();
		handler.dismissDialog();
	}

	@Override
	public void onCaptureFrequencyUpdated(String captureFrequency) {
		// The new value is written locally, then the list is reloaded so the row shows it.
		DiscoveredCamera device = DiscoveredCamera.get(deviceId);
		device.setCaptureFrequency(captureFrequency);
		device.setCaptureFrequencySet(true);
		device.save();

		reloadAdapterData();
		captureFrequencyHandler.removeProgressView();
		Toast.makeText(this, getString(R.string.set_capture_frequency_succeeded), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCaptureFrequencyUpdateFailed() {
		captureFrequencyHandler.removeProgressView();
		// Reopens the choice dialog so another value can be picked.
		captureFrequencyHandler.showDialog();
		Toast.makeText(this, getString(R.string.set_capture_frequency_failed), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCaptureModeUpdated(String captureMode) {
		// The mode was accepted, but the outcome is decided by the delayed login reported through
		// onEvent.
		captureModeHelper.startDelayedLogin(captureMode);
	}

	@Override
	public void onCaptureModeUpdateFailed() {
		// Shares the failure path with a failed login after the change.
		handleSetCaptureModeFailure();
	}

	@Override
	public void onCaptureModesFetched(List<CaptureMode> captureModes) {
		// The buttons are stored so onPositiveButtonClicked can map the selected index back to a
		// mode value.
		captureModeButtons = captureModeHelper.createCaptureModeButtons(captureModes);
		captureModeHandler.onDataFetched(captureModeButtons);
	}

	@Override
	public void onFetchCaptureModesFailed() {
		captureModeHandler.onDataFetchFailed();
		Toast.makeText(this, getString(R.string.device_settings_no_capture_mode), Toast.LENGTH_LONG).show();
	}

	@Override
	protected DeviceSettingsAdapter createAdapter() {
		return adapterHelper.createDeviceSettingsAdapter();
	}

	@Override
	protected SectionListView getListView() {
		return (SectionListView) findViewById(R.id.device_settings_list_view);
	}

	@Override
	protected void reloadAdapterData() {
		// The helper's device is refreshed first; the child map is then built from the same header
		// list so headers and children stay in step.
		adapterHelper.reloadDevice();
		List<String> headerList = adapterHelper.createDeviceSettingsHeaderList();
		adapter.reloadData(headerList, adapterHelper.createDeviceSettingsHeaderChildMap(headerList));
	}

	@Override
	protected void init() {
		super.init();
		// Every helper gets this activity as its listener; deviceId is already set by super.init.
		credentialsPrefsHelper = new CredentialsPrefsHelper(this);
		updatePasswordHelper = new UpdatePasswordHelper(deviceId, this, this);
		captureFrequencyHelper = new CaptureFrequencyHelper(this, deviceId, this);
		captureModeHelper = new CaptureModeHelper(this, deviceId, this, this);
	}

	private void displayChangePasswordDialog() {
		// Inflated afresh each time, so the field always points at the views of the dialog now
		// shown.
		dialogView = LayoutInflater.from(this).inflate(R.layout.device_set_password_dialog, null);
		final EditText pwdEditText = (EditText) dialogView.findViewById(R.id.device_set_password_edit_text);
		final EditText confirmPwdEditText = (EditText) dialogView.findViewById(R.id.device_confirm_password_edit_text);

		setPasswordDialog = new DialogBuilder(this).setTitle(getString(R.string.change_password)).setView(dialogView)
				.setPositiveButton(R.string.app_ok, null).setNegativeButton(R.string.app_cancel, null).create();
		setPasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// When verifyWitSsid returns false the click does nothing here.
						if (connectInstructionsHandler.verifyWitSsid()) {
							newPassword = pwdEditText.getText().toString();
							String confirmPwd = confirmPwdEditText.getText().toString();

							// A valid pair locks the fields, shows progress and sends the request,
							// whose result arrives in onPasswordUpdated or onPasswordUpdateFailed;
							// an invalid pair shows the helper's message instead.
							if (updatePasswordHelper.isPasswordValid(newPassword, confirmPwd)) {
								hideErrorMessage();
								disableSetPasswordDialogViews();
								displaySetPasswordProgressBar();
								updatePasswordHelper.executeChangePasswordRequest(newPassword);
							} else {
								displayErrorMessage(updatePasswordHelper.getPasswordErrorMessage(newPassword, confirmPwd));
							}
						}
					}
				});
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismissSetPasswordDialog();
					}
				});
			}
		});
		setPasswordDialog.show();
	}

	private void displayCaptureFrequencyDialog() {
		// Buttons and handler are recreated on each opening, so the list reflects the helper's
		// current data.
		captureFrequencyButtons = captureFrequencyHelper.createCaptureFrequencyButtons();
		captureFrequencyHandler = new RadioGroupDialogHandler(this, this, getString(R.string.device_settings_capture_frequency),
				captureFrequencyButtons);
		displayDeviceListButton(captureFrequencyHandler);
		captureFrequencyHandler.show();
	}

	private void displayCaptureModesDialog() {
		// This local view shadows the field, which stays bound to the password dialog.
		View dialogView = LayoutInflater.from(DeviceSettingsActivity.this).inflate(R.layout.device_set_capture_mode_dialog, null);
		RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.device_set_capture_mode_dialog_radio_group);
		// No button list is passed here; it arrives later through onDataFetched from
		// onCaptureModesFetched.
		captureModeHandler = new RadioGroupDialogHandler(DeviceSettingsActivity.this, this, captureModeHelper,
				getString(R.string.device_settings_capture_mode), dialogView, radioGroup);
		displayDeviceListButton(captureModeHandler);
		captureModeHandler.show();
	}

	private void dismissSetPasswordDialog() {
		// cancelRequest stops pending frequency and mode requests; the password helper is not
		// called by it.
		if (setPasswordDialog.isShowing()) {
			cancelRequest();
			setPasswordDialog.dismiss();
		}
	}

	private void enableSetPasswordDialogViews() {
		dialogView.findViewById(R.id.device_set_password_edit_text).setEnabled(true);
		dialogView.findViewById(R.id.device_confirm_password_edit_text).setEnabled(true);
	}

	private void disableSetPasswordDialogViews() {
		dialogView.findViewById(R.id.device_set_password_edit_text).setEnabled(false);
		dialogView.findViewById(R.id.device_confirm_password_edit_text).setEnabled(false);
	}

	private void cancelRequest() {
		// Both are cancelled regardless of which request is active.
		captureFrequencyHelper.cancelRequest();
		captureModeHelper.cancelRequest();
	}

	private void displaySetPasswordProgressBar() {
		dialogView.findViewById(R.id.device_set_password_progress_bar).setVisibility(View.VISIBLE);
	}

	private void hideSetPasswordProgressBar() {
		dialogView.findViewById(R.id.device_set_password_progress_bar).setVisibility(View.GONE);
	}

	private void displayErrorMessage(String message) {
		TextView errorTextView = (TextView) dialogView.findViewById(R.id.device_set_password_error_text_view);
		errorTextView.setText(message);
		errorTextView.setVisibility(View.VISIBLE);
	}

	private void hideErrorMessage() {
		dialogView.findViewById(R.id.device_set_password_error_text_view).setVisibility(View.GONE);
	}

	private void displayAdvancedSetupDialog() {
		new DialogBuilder(this).setTitle(R.string.goto_advanced_setup_title).setMessage(R.string.goto_advanced_setup_message)
				.setNegativeButton(R.string.app_cancel, null).setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The URL is built from the stored camera at the moment of the click.
						intentHelper.startWebBrowser(DeviceSettingsActivity.this,
								DeviceUrlHelper.getAdvancedSetupUrl(DiscoveredCamera.get(deviceId)));
					}
				}).show();
	}

	/**
	 * Clears the pending flag, swaps the progress view back for the choice dialog and toasts the
	 * failure.
	 */
	private void handleSetCaptureModeFailure() {
		isSetCaptureModeOngoing = false;
		captureModeHandler.removeProgressView();
		captureModeHandler.showDialog();
		Toast.makeText(this, getString(R.string.set_capture_mode_failed), Toast.LENGTH_LONG).show();
	}

	private void handleSetCaptureModeSuccess() {
		// No local save happens here; the refreshed list comes from the base class reloading on
		// the login event.
		isSetCaptureModeOngoing = false;
		captureModeHandler.removeProgressView();
		Toast.makeText(this, getString(R.string.set_capture_mode_succeeded), Toast.LENGTH_LONG).show();
	}

	private void displayDeviceListButton(RadioGroupDialogHandler radioGroupDialogHandler) {
		// The progress view's button becomes a way back to the device list, cancelling pending
		// frequency and mode requests before leaving.
		Button deviceListButton = radioGroupDialogHandler.getProgressViewButton();
		deviceListButton.setText(getString(R.string.device_list));
		deviceListButton.setVisibility(View.VISIBLE);
		deviceListButton.setEnabled(true);
		deviceListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelRequest();
				intentHelper.popToDeviceList(DeviceSettingsActivity.this);
			}
		});
	}
}
