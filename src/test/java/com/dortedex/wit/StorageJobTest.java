package com.dortedex.wit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.dortedex.lib.data.Size;
import com.dortedex.stubs.StandIns;
import com.dortedex.wit.camera.NetworkSettings;
import com.dortedex.wit.camera.VideoSource;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Storage: what the app stored is read back by a fresh provider and preferences helper. */
@RunWith(RobolectricTestRunner.class)
public class StorageJobTest {

    @Test
    public void camerasSourcesSettingsAndEncryptedPasswordsOutliveARestart() throws Exception {
        StandIns standIns = AppHost.standIns();
        String serial = standIns.twoSources.mac();
        AppHost.connectWiFi();
        Activity activity = AppHost.launch();
        GridView grid = activity.findViewById(R.id.list_cameras_grid_view);
        // Waits until the two-source camera is stored with invalid-credentials status, which is
        // what makes a tap open the login dialog.
        assertTrue(AppHost.waitFor(() -> DiscoveredCamera.get(serial) != null
                && DiscoveredCamera.get(serial).isStatusInvalidCredentials(), 20000));

        // The login dialog takes the password and keeps it as master password.
        int position = AppHost.position(grid, standIns.twoSources.name());
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppHost.idle();
        // The dialog opened by the tap is the latest one Robolectric has recorded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.device_login_dialog_password_edit_text)).setText("secret");
        ((CheckBox) dialog.findViewById(R.id.device_login_use_master_credentials_check_box)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success shows as the dialog closing and the camera gaining its video sources.
        assertTrue(AppHost.waitFor(() -> !dialog.isShowing() && DiscoveredCamera.get(serial).hasVideoSources(), 20000));

        // The restart: a new provider opens the database, a new helper the preferences.
        Robolectric.setupContentProvider(Provider.class, Contract.AUTHORITY);
        // Read through the newly set up provider.
        DiscoveredCamera camera = DiscoveredCamera.get(serial);
        assertEquals("Two-source camera", camera.getName());
        assertTrue(camera.isStatusConnected() && camera.isPasswordSet());
        assertEquals(new NetworkSettings(false, "127.0.0.1", "255.255.255.0", "127.0.0.254"),
                camera.getNetworkSettings());
        // Index 1 is the second source, "Parking", in PAL with three resolutions, largest first.
        VideoSource parking = camera.getVideoSource(1);
        assertEquals("Parking", parking.getName());
        assertEquals("PAL", parking.getVideoMode());
        assertEquals(Arrays.asList(new Size(704, 576), new Size(352, 288), new Size(176, 144)),
                parking.getResolutions());
        CredentialsPrefsHelper credentials = new CredentialsPrefsHelper(AppHost.app());
        assertEquals("secret", credentials.getPassword(camera));
        assertEquals("secret", credentials.getMasterPassword());
        // The factory camera keeps its own stored password "pass" rather than the new master
        // password.
        assertEquals("pass", credentials.getPassword(DiscoveredCamera.get(standIns.factory.mac())));

        // The helper's preferences file, read as raw XML.
        File file = new File(AppHost.app().getDataDir(), "shared_prefs/credentials_prefs_file.xml");
        String stored = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(stored, stored.contains("<string name="));
        // The password, the factory password as an element value (">pass<"), the serial and the
        // key name "masterCredentials" must all be absent in plain text, so keys and values are
        // both encoded.
        for (String plain : new String[] {"secret", ">pass<", serial, "masterCredentials"}) {
            assertFalse(stored, stored.contains(plain));
        }
    }
}
