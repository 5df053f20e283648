/*
 * Lets the user edit a device's network configuration (DHCP flag, IP address, subnet mask, default
 * router) and send it to the device. Edits go into userNetworkSettings through list rows, a DHCP
 * checkbox and validating dialogs. Each edit calls reloadAdapterData, which rebuilds the list and
 * re-enables the save button only while the edits differ from the stored settings. Saving passes
 * an SSID check, validation and a warning dialog before sendParameters starts a
 * VapixNetworkSettingsUpdater. Its success or failure callback hides the full-screen progress
 * view, which also ends the back-button block kept in operationInProgress.
 */
package com.dortedex.wit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.ui.ClearableAutoCompleteTextView;
import com.dortedex.lib.ui.DialogBuilder;
import com.dortedex.lib.ui.FullscreenProgressView;
import com.dortedex.lib.ui.SectionListView;
import com.dortedex.wit.camera.NetworkSettings;
import com.dortedex.wit.helpers.Constants;
import com.dortedex.wit.helpers.NetworkAddressHelper;
import com.dortedex.wit.settings.DeviceNetworkSettingsAdapter;
import com.dortedex.wit.settings.DeviceSettingsAdapter;
import com.dortedex.wit.settings.DeviceSettingsAdapterItem;
import com.dortedex.wit.vapix.VapixNetworkSettingsUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceNetworkSettingsActivity extends DeviceSettingsBaseActivity implements
        DeviceNetworkSettingsAdapter.CheckBoxCellListener, VapixNetworkSettingsUpdater.UpdateNetworkSettingsListener,
        View.OnClickListener {

    /**
     * Passed to getFirstAddressRanges when a new IP address is used to derive the default router
     * address.
     */
    private static final int THREE_RANGES = 3;

    /**
     * Set by showProgressDialog and cleared by hideProgressDialog; while true, onBackPressed
     * ignores the back key.
     */
    private boolean operationInProgress;

    /**
     * Settings the user is editing; updateSaveButton compares them by equals with a fresh
     * NetworkSettings.get(deviceId), so save is enabled only while they differ.
     */
    private NetworkSettings userNetworkSettings;
    private Button saveButton;
    private FullscreenProgressView progressView;
    /**
     * Null until the first save; sendParameters replaces it on each save and passes it to the
     * updater.
     */
    private TaskCancellation updateSettingsCancellation;
    private VapixNetworkSettingsUpdater vapixNetworkSettingsUpdater;
    private NetworkAddressHelper networkAddressHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_network_settings);
        // init must run before updateSaveButton, because it assigns saveButton and
        // userNetworkSettings, which that method reads.
        init();
        updateSaveButton();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while an update runs; the progress view's own button is the way out.
        if (!operationInProgress) {
            super.onBackPressed();
        }
    }

    @Override
    protected DeviceSettingsAdapter createAdapter() {
        return adapterHelper.createDeviceNetworkSettingsAdapter(this);
    }

    @Override
    protected SectionListView getListView() {
        return (SectionListView) findViewById(R.id.device_network_settings_list_view);
    }

    @Override
    protected void init() {
        super.init();

        userNetworkSettings = NetworkSettings.get(deviceId);
        saveButton = (Button) findViewById(R.id.device_network_settings_save_button);
        progressView = (FullscreenProgressView) findViewById(R.id.device_network_settings_progress_view);
        // The progress view's button is labelled as the device list and routed to onClick, which
        // abandons the update and leaves the screen.
        progressView.getButton().setText(getString(R.string.device_list));
        progressView.getButton().setOnClickListener(this);

        networkAddressHelper = new NetworkAddressHelper();
    }

    @Override
    protected void reloadAdapterData() {
        // Rows are rebuilt from userNetworkSettings, not the stored settings, so unsaved edits
        // show in the list.
        adapterHelper.reloadDevice();
        List<String> headerList = adapterHelper.createDeviceNetworkSettingsHeaderList();
        adapter.reloadData(headerList,
                adapterHelper.createDeviceNetworkSettingsHeaderChildMap(headerList, userNetworkSettings));

        // Rerun after every reload so the save button follows each edit, including edits undone
        // back to the stored values.
        updateSaveButton();
    }

    @Override
    public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        boolean eventConsumed = false;
        DeviceSettingsAdapterItem adapterItem = (DeviceSettingsAdapterItem) adapter.getChild(groupPosition,
                childPosition);
        // Only the three address rows open a dialog and report the click consumed; any other row
        // type returns false.
        switch (adapterItem.getType()) {
        case IP_ADDRESS:
            displayIpAddressDialog();
            eventConsumed = true;
            break;
        case SUBNET_MASK:
            displaySubnetMaskDialog();
            eventConsumed = true;
            break;
        case DEFAULT_ROUTER:
            displayDefaultRouterDialog();
            eventConsumed = true;
            break;
        default:
            break;
        }
        return eventConsumed;
    }

    @Override
    public void onCheckBoxToggled(boolean checked) {
        // Written only to the working copy; nothing is sent until save, and reloading refreshes
        // both the rows and the save button.
        userNetworkSettings.setUsingDhcp(checked);
        reloadAdapterData();
    }

    @Override
    public void onNetworkSettingsUpdated(NetworkSettings networkSettings) {
        // On success the returned settings replace the working copy, so after the reload the save
        // button reflects what the device now holds.
        userNetworkSettings = networkSettings;
        reloadAdapterData();
        displayUpdateResultToast(true);
        hideProgressDialog();
    }

    @Override
    public void onNetworkSettingsUpdateFailed() {
        // The user's edits are kept on failure, so saving can be retried without re-entering them.
        displayUpdateResultToast(false);
        hideProgressDialog();
    }

    @Override
    public void onClick(View view) {
        // The running update is cancelled through both its cancellation token and the updater
        // before returning to the device list.
        hideProgressDialog();
        updateSettingsCancellation.cancel();
        vapixNetworkSettingsUpdater.cancel();
        intentHelper.popToDeviceList(this);
    }

    public void onSaveButtonClicked(View view) {
        // Saving goes on only when verifyWitSsid passes and the settings validate; even then the
        // warning dialog must be confirmed.
        if (connectInstructionsHandler.verifyWitSsid()) {
            if (validateNetworkSettings()) {
                showWarningDialog();
            }
        }
    }

    private void updateSaveButton() {
        saveButton.setEnabled(!NetworkSettings.get(deviceId).equals(userNetworkSettings));
    }

    private void displayIpAddressDialog() {
        // Suggestions merge the helper's ranges with the predefined ones; the HashSet drops
        // duplicates, so their order in the list is unspecified.
        Set<String> ipRanges = new HashSet<String>(networkAddressHelper.getAllIpAddressRanges());
        ipRanges.addAll(Arrays.asList(Constants.PREDEFINED_IP_ADDRESS_RANGES));

        displayDialog(getString(R.string.device_network_settings_ip_address), userNetworkSettings.getIpAddress(),
                new ArrayList<>(ipRanges), new NetworkSettingsListener() {
                    @Override
                    public void onDialogValueChanged(DialogInterface dialog, String text) {
                        // Invalid text shows a toast and leaves the dialog open for correction;
                        // valid text is stored and the dialog dismissed.
                        if (networkAddressHelper.validateAddress(text)) {
                            userNetworkSettings.setIpAddress(text);
                            // Default router becomes the ".1" address within the first three ranges of the new IP
                            userNetworkSettings.setDefaultRouterAddress(networkAddressHelper.getFirstAddressRanges(
                                    text, THREE_RANGES) + "1");
                            reloadAdapterData();
                            dialog.dismiss();
                        } else {
                            displayInvalidAddressToast();
                        }
                    }
                });
    }

    private void displaySubnetMaskDialog() {
        Set<String> subnetMaskRanges = new HashSet<String>(networkAddressHelper.getAllSubnetMaskRanges());
        subnetMaskRanges.addAll(Arrays.asList(Constants.PREDEFINED_SUBNET_MASK_RANGES));

        displayDialog(getString(R.string.device_network_settings_subnet_mask), userNetworkSettings.getSubnetMask(),
                new ArrayList<>(subnetMaskRanges), new NetworkSettingsListener() {
                    @Override
                    public void onDialogValueChanged(DialogInterface dialog, String text) {
                        // A subnet mask must pass both the general address check and the mask-bit
                        // check, the same pair validateSubnetMask applies at save time.
                        if (networkAddressHelper.validateAddress(text) && networkAddressHelper.validateSubnetMaskBits(text)) {
                            userNetworkSettings.setSubnetMask(text);
                            reloadAdapterData();
                            dialog.dismiss();
                        } else {
                            displayInvalidAddressToast();
                        }
                    }
                });
    }

    private void displayDefaultRouterDialog() {
        Set<String> defaultRouterAddressRanges = new HashSet<String>(
                networkAddressHelper.getAllDefaultRouterAddressRanges());
        defaultRouterAddressRanges
                .addAll(Arrays.asList(Constants.PREDEFINED_DEFAULT_ROUTER_ADDRESS_RANGES));

        displayDialog(getString(R.string.device_network_settings_default_router),
                userNetworkSettings.getDefaultRouterAddress(), new ArrayList<>(defaultRouterAddressRanges),
                new NetworkSettingsListener() {
                    @Override
                    public void onDialogValueChanged(DialogInterface dialog, String text) {
                        // The router gets only the address format check; unlike the IP dialog, it
                        // changes no other field.
                        if (networkAddressHelper.validateAddress(text)) {
                            userNetworkSettings.setDefaultRouterAddress(text);
                            reloadAdapterData();
                            dialog.dismiss();
                        } else {
                            displayInvalidAddressToast();
                        }
                    }
                });
    }

    /**
     * The dialog is handed to the callback so each implementation decides whether to dismiss it,
     * which is how invalid input keeps it open.
     */
    private interface NetworkSettingsListener {

        void onDialogValueChanged(DialogInterface dialog, String inputValue);
    }

    @SuppressLint("InflateParams")
    private void displayDialog(String title, String inputText, List<String> autoCompleteList,
            final NetworkSettingsListener networkSettingsListener) {
        // Inflated with a null parent because the view is later given to the dialog; the lint
        // suppression covers that.
        View editNetworkDialogView = LayoutInflater.from(this).inflate(R.layout.device_edit_network_dialog, null);
        final ClearableAutoCompleteTextView textView = (ClearableAutoCompleteTextView) editNetworkDialogView
                .findViewById(R.id.device_edit_network_dialog_auto_complete_text_view);
        textView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, autoCompleteList));

        // Both button listeners are null here and replaced in onShow, since AlertDialog.getButton
        // returns the buttons only once the dialog is shown.
        final AlertDialog dialog = new DialogBuilder(this).setTitle(title)
                .setView(editNetworkDialogView).setPositiveButton(R.string.app_ok, null)
                .setNegativeButton(R.string.app_cancel, null).create();
        // Buttons are rebound after showing so the dialog stays open when the entered value is invalid
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Raw text goes to the listener unvalidated; validation and
                                // dismissal are the listener's job.
                                networkSettingsListener.onDialogValueChanged(dialog, textView.getText().toString());
                            }
                        });
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissal is explicit because replacing the click listener
                                // removes the dialog's default close-on-click.
                                dialog.dismiss();
                            }
                        });
            }
        });

        // The current value is prefilled and the cursor placed at its end so the user can edit it
        // at once.
        textView.setText(inputText);
        textView.setSelection(textView.getText().length());

        dialog.show();
    }

    private boolean validateNetworkSettings() {
        // With DHCP on, the static fields are not checked; otherwise all three must pass, checked
        // in order and stopping at the first failure.
        return userNetworkSettings.isUsingDhcp() || (validateIpAddress() && validateGateway() && validateSubnetMask());
    }

    private boolean validateIpAddress() {
        return networkAddressHelper.validateAddress(userNetworkSettings.getIpAddress());
    }

    private boolean validateGateway() {
        return networkAddressHelper.validateAddress(userNetworkSettings.getDefaultRouterAddress());
    }

    private boolean validateSubnetMask() {
        // Same two checks the subnet dialog applies, rerun at save time over the working copy.
        return networkAddressHelper.validateAddress(userNetworkSettings.getSubnetMask()) &&
                networkAddressHelper.validateSubnetMaskBits(userNetworkSettings.getSubnetMask());
    }

    private void displayUpdateResultToast(boolean successfullResult) {
        String message;
        if (successfullResult) {
            message = getResources().getString(R.string.settings_updated_successfully);
        } else {
            message = getResources().getString(R.string.settings_update_failed);
        }
        // Result messages use the long duration; invalid-address messages use the short one.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void displayInvalidAddressToast() {
        Toast.makeText(getApplicationContext(), getString(R.string.device_network_settings_invalid_address),
                Toast.LENGTH_SHORT).show();
    }

    private void showWarningDialog() {

        // Only the positive button acts; cancel closes the dialog without sending anything.
        new DialogBuilder(this).setTitle(R.string.device_network_settings_warning_title)
                .setMessage(R.string.device_network_settings_warning_message)
                .setNegativeButton(R.string.app_cancel, null)
                .setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendParameters();
                    }
                }).show();
    }

    private void sendParameters() {
        // Any earlier token and updater are cancelled before being replaced, so repeated saves
        // never leave two updaters to the activity's callbacks.
        if (updateSettingsCancellation != null) {
            updateSettingsCancellation.cancel();
        }
        updateSettingsCancellation = new TaskCancellation();

        if (vapixNetworkSettingsUpdater != null) {
            vapixNetworkSettingsUpdater.cancel();
        }
        // The activity is passed twice; it implements UpdateNetworkSettingsListener, whose methods
        // report the outcome.
        vapixNetworkSettingsUpdater = new VapixNetworkSettingsUpdater(deviceId, userNetworkSettings,
                updateSettingsCancellation, this, this);

        // The progress view is shown, and back blocked, before execution starts, so the screen is
        // locked for the whole update.
        showProgressDialog();
        vapixNetworkSettingsUpdater.execute();
    }

    private void showProgressDialog() {
        operationInProgress = true;
        setBackButtonVisibility(false);
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgressDialog() {
        // Reverses showProgressDialog step for step; called from success, failure and the
        // progress-view button.
        operationInProgress = false;
        setBackButtonVisibility(true);
        progressView.setVisibility(View.GONE);
    }

}
