package com.dortedex.wit;

import static com.dortedex.wit.SetupWizardTest.ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortedex.stubs.StandIns;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.Constants;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;
import com.dortedex.wit.settings.DeviceSettingsAdapterItem;
import com.dortedex.wit.settings.DeviceSettingsAdapterItem.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen of the set-up factory camera, opened from its video screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private StandIns standIns;
    private Activity settings;
    /**
     * Looked up once in setUp; rows and tap go back to its adapter on every call, so they see the
     * list after a refresh.
     */
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        // This has to come first: it replaces the static discoverer and clears the event broker
        // and verified SSID left by an earlier test in the same JVM.
        standIns = AppHost.standIns();
        // With the password, capture mode and capture frequency steps marked as done, tapping the
        // camera opens the video screen instead of a setup step, which the next assertion checks.
        SetupWizardTest.setOnCamera(standIns.factory, "RootPwdSet=yes", "CaptureModeSet=yes", "CaptureFrequencySet=yes");
        Activity video = SetupWizardTest.tapFactoryCamera();
        assertEquals(VideoActivity.class, video.getClass());
        // clickMenuItem only records the intent the menu item starts; follow then builds that
        // activity so the test can use its views.
        shadowOf(video).clickMenuItem(R.id.video_device_settings_button);
        settings = AppHost.follow(video);
        list = settings.findViewById(R.id.device_settings_list_view);
    }

    /** Each section with its items' titles and values, as the list's adapter holds them. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            rows.add(list.getExpandableListAdapter().getGroup(g) + ":");
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                DeviceSettingsAdapterItem item = (DeviceSettingsAdapterItem) list.getExpandableListAdapter().getChild(g, c);
                rows.add(item.getTitle() + "=" + item.getValue());
            }
        }
        return rows;
    }

    /** Taps the list row of that type. */
    private void tap(Type type) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                if (((DeviceSettingsAdapterItem) list.getExpandableListAdapter().getChild(g, c)).getType() == type) {
                    // performItemClick takes a flat row index, so the group and child pair is
                    // packed and turned into the row's position among all visible rows; the child
                    // index is passed as the row id.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    return;
                }
            }
        }
        // Failing here, rather than returning quietly, makes a test whose row is absent from the
        // list fail at the tap instead of at a later, less clear assertion.
        throw new AssertionError(type + " not listed");
    }

    /** Presses the dialog's OK (its handler runs on the main looper). */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK handler is posted to the main looper, so without this idle nothing the dialog
        // does would have happened yet when the caller checks.
        AppHost.idle();
    }

    private ViewGroup content() {
        // Its child count shows whether a full-screen overlay has been added on top of the
        // screen's own layout.
        return settings.findViewById(android.R.id.content);
    }

    @Test
    public void settingsScreenListsSections() throws Exception {
        assertEquals(DeviceSettingsActivity.class, settings.getClass());
        assertEquals("Factory camera", settings.getTitle().toString());
        // The password row shows a placeholder, not the camera's password; rows without a value,
        // such as capture mode and advanced setup, read as "null".
        assertEquals(List.of("Settings:", "Network=127.0.0.1", "Password=" + Constants.HIDDEN_PASSWORD_PLACEHOLDER,
                "Capture frequency=50Hz", "Capture mode=null", "Information:", "Model=DC-100", "MAC address=ACCC8E0A0001",
                "Port=8101", "Advanced:", "Advanced setup=null"), rows());
        tap(Type.NETWORK);
        // The network row's activity is only recorded as started, so only its class is checked
        // here.
        assertEquals(DeviceNetworkSettingsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordDialogChecksAndReplacesThePassword() throws Exception {
        tap(Type.PASSWORD);
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText pwd = dialog.findViewById(R.id.device_set_password_edit_text);
        EditText confirm = dialog.findViewById(R.id.device_confirm_password_edit_text);
        TextView error = dialog.findViewById(R.id.device_set_password_error_text_view);
        pwd.setText("abc");
        confirm.setText("abc");
        ok(dialog);
        // A three-character password is refused in the dialog itself: the error text is set and
        // the dialog stays open.
        assertEquals(settings.getString(R.string.error_password_too_short), error.getText().toString());
        assertTrue(dialog.isShowing());

        pwd.setText("a&b#c%d");
        confirm.setText("a&b#c%d");
        ok(dialog);
        assertTrue(AppHost.waitFor(() -> !dialog.isShowing(), 20000));
        assertEquals("a&b#c%d", standIns.factory.password());
        // The new password is also saved in the phone's credentials for the camera with that ID,
        // so later logins use it.
        assertEquals("a&b#c%d", new CredentialsPrefsHelper(settings).getPassword(DiscoveredCamera.get(ID)));
        assertEquals(settings.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captureFrequencyDialogSetsTheFrequency() throws Exception {
        tap(Type.CAPTURE_FREQUENCY);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup group = dialog.findViewById(R.id.general_radio_group);
        // The first button is checked because the camera's frequency is 50Hz; checking the second
        // one asks for 60Hz, as the camera parameter checked below shows.
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        group.check(group.getChildAt(1).getId());
        ok(dialog);
        // The row changes only after the camera has answered and the list has been refreshed, so
        // the test waits for the adapter's text rather than idling once.
        assertTrue(AppHost.waitFor(() -> rows().contains("Capture frequency=60Hz"), 20000));
        assertEquals("60Hz", standIns.factory.param("ImageSource.I0.CaptureFrequency"));
        assertEquals(settings.getString(R.string.set_capture_frequency_succeeded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captureModeDialogFetchesSendsAndIsConfirmedByTheNextLogin() throws Exception {
        // The content view's child count before the tap; each added overlay raises it by one.
        int children = content().getChildCount();
        tap(Type.CAPTURE_MODE);
        // Tapping adds a progress overlay at once, while the capture modes are fetched from the
        // camera; it goes when the dialog shows.
        assertEquals(children + 1, content().getChildCount());
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(children, content().getChildCount());
        RadioGroup group = dialog.findViewById(R.id.device_set_capture_mode_dialog_radio_group);
        assertEquals(3, group.getChildCount());
        // The dialog lists the camera's three modes in order, so the third button carries index 2,
        // the value expected on the camera below.
        assertEquals("2592x1944 (4:3) 12 fps", ((RadioButton) group.getChildAt(2)).getText().toString());
        group.check(group.getChildAt(2).getId());
        ok(dialog);
        assertEquals(children + 1, content().getChildCount());
        SetupWizardTest.waitForCamera(standIns.factory, "ImageSource.I0.Sensor.CaptureMode", "2");
        // After the mode is sent the overlay stays: it is still there after 14000 ms of looper
        // time, and it goes only after another second and the login that confirms the new mode.
        AppHost.idleFor(14000);
        assertEquals(children + 1, content().getChildCount());
        AppHost.idleFor(1000);
        assertTrue(AppHost.waitFor(() -> content().getChildCount() == children, 20000));
        assertEquals(settings.getString(R.string.set_capture_mode_succeeded), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void advancedSetupContinueOpensTheOperatorPage() throws Exception {
        tap(Type.ADVANCED_SETUP);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The phone's language writes numbers in other digits; the address keeps ASCII ones.
        Locale locale = Locale.getDefault();
        // Under the Arabic locale, formatting numbers for the phone's language would give
        // non-ASCII digits; the operator page address must keep ASCII ones.
        Locale.setDefault(Locale.forLanguageTag("ar"));
        try {
            ok(dialog);
        } finally {
            // Restored in finally so that a failing click cannot leave later tests in this JVM on
            // the changed default locale.
            Locale.setDefault(locale);
        }
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8101/operator/basic.shtml", browser.getDataString());
    }
}
