package com.dortedex.wit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortedex.stubs.Camera;
import com.dortedex.stubs.StandIns;
import com.dortedex.wit.camera.NetworkSettings;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.IntentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Network settings, from the settings screen of a connected camera. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsJobTest {
    private Camera camera;
    private String serial;
    private Activity screen;
    private ExpandableListView list;
    private View save;

    @Before
    public void setUp() throws Exception {
        StandIns standIns = AppHost.standIns();
        camera = standIns.factory;
        serial = camera.mac();
        AppHost.connectWiFi();
        AppHost.launch();
        assertTrue(AppHost.waitFor(() -> DiscoveredCamera.get(serial) != null
                && DiscoveredCamera.get(serial).isStatusConnected(), 20000));
        Activity settings = Robolectric.buildActivity(DeviceSettingsActivity.class,
                new IntentHelper().createDeviceSettingsActivityIntent(AppHost.app(), serial)).setup().get();
        click(settings.findViewById(R.id.device_settings_list_view), 1);
        screen = AppHost.follow(settings);
        list = screen.findViewById(R.id.device_network_settings_list_view);
        save = screen.findViewById(R.id.device_network_settings_save_button);
    }

    /** A row of the list by flat position (0 is the section header), clicked as the list does. */
    private static View click(ExpandableListView list, int position) {
        AppHost.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (!row.performClick()) {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        AppHost.idle();
        return row;
    }

    private String value(int position) {
        AppHost.idle();
        return ((TextView) list.getChildAt(position).findViewById(R.id.device_settings_cell_value_text_view))
                .getText().toString();
    }

    /** Types the first character of the suggestions in the row's dialog, which must offer them, then the text and OK. */
    private AlertDialog enter(int position, String text, String... suggestions) throws Exception {
        click(list, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AutoCompleteTextView field = dialog.findViewById(R.id.device_edit_network_dialog_auto_complete_text_view);
        if (suggestions.length > 0) {
            field.setText(suggestions[0].substring(0, 1));
            List<Object> offered = new ArrayList<>();
            assertTrue(offered.toString(), AppHost.waitFor(() -> {
                offered.clear();
                for (int i = 0; i < field.getAdapter().getCount(); i++) {
                    offered.add(field.getAdapter().getItem(i));
                }
                return offered.containsAll(Arrays.asList(suggestions));
            }, 5000));
        }
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        return dialog;
    }

    private void rejected(AlertDialog dialog) {
        assertEquals(screen.getString(R.string.device_network_settings_invalid_address),
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowToast.reset();
    }

    private void saveAndContinue() {
        save.performClick();
        AppHost.idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.device_network_settings_warning_message),
                shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void staticAddressIsSentAndConfirmedByRediscoveryAndLogin() throws Exception {
        assertFalse(save.isEnabled());
        click(list, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        CheckedTextView dhcp = (CheckedTextView) click(list, 1);
        assertFalse(dhcp.isChecked());
        assertTrue(save.isEnabled());

        // Invalid values keep the dialog open; a valid address moves the router along.
        rejected(enter(2, "127.0.7", "127.0.0.", "192.168.0."));
        assertFalse(enter(2, "127.0.0.7").isShowing());
        assertEquals("127.0.0.7", value(2));
        assertEquals("127.0.0.1", value(4));
        rejected(enter(3, "255.0.255.0", "255.255.255.0", "255.0.0.0"));
        assertFalse(enter(3, "255.255.0.0").isShowing());
        rejected(enter(4, "127.0.0.256", "127.0.0.254", "10.0.0.1"));
        assertFalse(enter(4, "127.0.0.9").isShowing());
        assertEquals("127.0.0.9", value(4));

        saveAndContinue();
        View progress = screen.findViewById(R.id.device_network_settings_progress_view);
        assertEquals(View.VISIBLE, progress.getVisibility());
        String done = screen.getString(R.string.settings_updated_successfully);
        assertTrue(AppHost.waitFor(() -> {
            AppHost.idleFor(1000);
            return done.equals(ShadowToast.getTextOfLatestToast());
        }, 30000));
        assertEquals("127.0.0.7", camera.address());
        assertEquals("127.0.0.9", camera.param("Network.Routing.DefaultRouter"));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(new NetworkSettings(false, "127.0.0.7", "255.255.0.0", "127.0.0.9"),
                DiscoveredCamera.get(serial).getNetworkSettings());
        assertFalse(save.isEnabled());
    }

    @Test
    public void failureToastsAndProgressLeadsBackToList() throws Exception {
        click(list, 1);
        camera.stop();
        saveAndContinue();
        assertTrue(AppHost.waitFor(() -> screen.getString(R.string.settings_update_failed)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        View progress = screen.findViewById(R.id.device_network_settings_progress_view);
        assertEquals(View.GONE, progress.getVisibility());

        camera.start();
        saveAndContinue();
        assertEquals(View.VISIBLE, progress.getVisibility());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        ((View) progress.findViewById(R.id.fullscreen_progress_view_button)).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(ListCamerasActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
