/*
 * Creates and starts the app's navigation intents; each camera-specific intent carries the camera
 * id under DiscoveredCamera.KEY. startNextActivityForDevice holds the decision logic: it walks the
 * setup steps a camera still needs in a fixed order and opens the first unfinished one, or the
 * video or settings screen once setup is done. The other methods either return an intent for the
 * caller or build one and start it at once on the given context.
 */
package com.dortedex.wit.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dortedex.wit.DeviceNetworkSettingsActivity;
import com.dortedex.wit.DeviceSettingsActivity;
import com.dortedex.wit.ListCamerasActivity;
import com.dortedex.wit.ListVideoSourcesActivity;
import com.dortedex.wit.SetCaptureFrequencyWizardActivity;
import com.dortedex.wit.SetCaptureModeWizardActivity;
import com.dortedex.wit.SetPasswordWizardActivity;
import com.dortedex.wit.VideoActivity;
import com.dortedex.wit.discover.DiscoveredCamera;

public class IntentHelper {

    public void startListCamerasActivity(Context context) {

        Intent intent = createListCamerasActivityIntent(context);
        context.startActivity(intent);
    }

    public void startListVideoSourcesActivity(Context context, String deviceId) {
        context.startActivity(createListVideoSourcesActivityIntent(context, deviceId));
    }

    public void startVideoActivity(Context context, String deviceId, int videoSourceNumber) {
        context.startActivity(createVideoActivityIntent(context, deviceId, videoSourceNumber));
    }

    public void startDeviceSettingsActivity(Context context, String deviceId) {
        context.startActivity(createDeviceSettingsActivityIntent(context, deviceId));
    }

    /**
     * Opens the url in whichever app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    public void startWebBrowser(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public Intent createVideoActivityIntent(Context context, String deviceId, int videoSourceNumber) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(DiscoveredCamera.KEY, deviceId);
        // The source number goes under the literal key videoSource, which is not shared through
        // Constants, so the receiving screen has to read that same literal.
        intent.putExtra("videoSource", videoSourceNumber);
        return intent;
    }

    public Intent createDeviceSettingsActivityIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceSettingsActivity.class);
        intent.putExtra(DiscoveredCamera.KEY, deviceId);
        return intent;
    }

    public Intent createListVideoSourcesActivityIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, ListVideoSourcesActivity.class);
        intent.putExtra(DiscoveredCamera.KEY, deviceId);
        return intent;
    }

    public Intent createListCamerasActivityIntent(Context context) {
        return new Intent(context, ListCamerasActivity.class);
    }

    public void startDeviceNetworkSettingsActivity(Context context, String deviceId) {

        Intent intent = new Intent(context, DeviceNetworkSettingsActivity.class);
        intent.putExtra(DiscoveredCamera.KEY, deviceId);

        context.startActivity(intent);
    }

    public void popToDeviceList(Context context) {
        Intent intent = new Intent(context, ListCamerasActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a camera list already exists in the task, the
        // activities above it are closed, so it becomes the top screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The checks run in order, so a camera that has a password but no capture mode goes to the
     * capture mode wizard even if it has video sources. Capture frequency is only requested when
     * the camera supports it. After setup, two or more sources open the source picker, exactly one
     * opens video directly, and none opens settings.
     */
    public void startNextActivityForDevice(Context context, String deviceId) {
        DiscoveredCamera device = DiscoveredCamera.get(deviceId);
        if (!device.isPasswordSet()) {
            startSetPasswordWizardActivity(context, deviceId);
        } else if (!device.isCaptureModeSet()) {
            startSetCaptureModeWizardActivity(context, deviceId);
        } else if (device.isCaptureFrequencySupported() && !device.isCaptureFrequencySet()) {
                startSetCaptureFrequencyWizardActivity(context, deviceId);
        } else if (device.hasVideoSources() && device.getVideoSources().size() > 1) {
            startListVideoSourcesActivity(context, deviceId);
        } else if (device.hasVideoSources()) {
            // Uses the camera's serial number as the id extra instead of deviceId, along with the
            // number of the only source.
            startVideoActivity(context, device.getSerialNumber(), device.getVideoSources().get(0).getVideoSourceNumber());
        } else {
            startDeviceSettingsActivity(context, deviceId);
        }
    }

    private void startSetPasswordWizardActivity(Context context, String deviceId) {
        // A null options Bundle makes this behave like the one-argument startActivity.
        context.startActivity(createSetPasswordWizardActivityIntent(context, deviceId), null);
    }

    private Intent createSetPasswordWizardActivityIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, SetPasswordWizardActivity.class);
        intent.putExtra(DiscoveredCamera.KEY, deviceId);
        return intent;
    }

    private void startSetCaptureModeWizardActivity(Context context, String deviceId) {
        context.startActivity(createSetCaptureModeWizardActivityIntent(context, deviceId), null);
    }

    private Intent createSetCaptureModeWizardActivityIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, SetCaptureModeWizardActivity.class);
        intent.putExtra(DiscoveredCamera.KEY, deviceId);
        return intent;
    }

    private void startSetCaptureFrequencyWizardActivity(Context context, String deviceId) {
        context.startActivity(createSetCaptureFrequencyWizardActivityIntent(context, deviceId), null);
    }

    private Intent createSetCaptureFrequencyWizardActivityIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, SetCaptureFrequencyWizardActivity.class);
        intent.putExtra(DiscoveredCamera.KEY, deviceId);
        return intent;
    }
}
