package com.dortedex.wit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortedex.stubs.Camera;
import com.dortedex.stubs.StandIns;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The setup wizard's steps, entered by tapping the factory camera in the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    static final String ID = "accc8e0a0001";
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = AppHost.standIns();
    }

    /** Marks setup steps as done on the camera itself (param.cgi update), e.g. "RootPwdSet=yes". */
    static void setOnCamera(Camera camera, String... params) throws Exception {
        // Each parameter goes under root.System., so "RootPwdSet=yes" becomes
        // "action=update&root.System.RootPwdSet=yes"; values are sent as given, without URL
        // encoding.
        String query = "action=update";
        for (String param : params) {
            query += "&root.System." + param;
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + camera.port()
                + "/axis-cgi/param.cgi?" + query).openConnection();
        // Basic authentication as root with the camera's current password, Base64 of "root:"
        // followed by the password.
        c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString(("root:" + camera.password()).getBytes()));
        // Any answer other than HTTP 200 fails the test here, before the app is launched.
        assertEquals(200, c.getResponseCode());
    }

    /** Launches the app, waits for the factory camera to connect and taps it. */
    static Activity tapFactoryCamera() throws Exception {
        // Wi-Fi comes up first, because the wait below also needs a verified Wi-Fi SSID in
        // WitApplication.
        AppHost.connectWiFi();
        Activity list = AppHost.launch();
        GridView grid = list.findViewById(R.id.list_cameras_grid_view);
        // Waits until the grid shows the factory camera as connected and an SSID has been
        // verified.
        assertTrue(AppHost.waitFor(() -> {
            DiscoveredCamera c = AppHost.camera(grid, "Factory camera");
            return c != null && c.isStatusConnected() && WitApplication.getLatestVerifiedWitSsid() != null;
        }, 20000));
        // The tap goes by the camera's grid position; the activity returned is the wizard step the
        // tests then check.
        grid.performItemClick(null, AppHost.position(grid, "Factory camera"), 0);
        return AppHost.follow(list);
    }

    /** Waits until the camera holds the value and its answer to the update has reached the app. */
    static void waitForCamera(Camera camera, String param, String value) throws Exception {
        assertTrue(AppHost.waitFor(() -> value.equals(camera.param(param)), 20000));
        // A condition that never holds turns this into a fixed 500 ms pause, and its result is
        // ignored.
        AppHost.waitFor(() -> false, 500);
    }

    static Class<?> next(Activity a) throws Exception {
        // Robolectric's getNextStartedActivity takes the intent off its queue, so repeated calls
        // report successive starts.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void passwordStepChecksSetsStoresAndMovesOn() throws Exception {
        Activity wizard = tapFactoryCamera();
        assertEquals(SetPasswordWizardActivity.class, wizard.getClass());
        // Back must return to the camera list with FLAG_ACTIVITY_CLEAR_TOP set, so the existing
        // list is reused.
        wizard.onBackPressed();
        Intent back = shadowOf(wizard).getNextStartedActivity();
        assertEquals(ListCamerasActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Cancel and the home button also lead back to the list, yet the same wizard is used
        // afterwards.
        wizard.findViewById(R.id.setup_wizard_cancel_button).performClick();
        assertEquals(ListCamerasActivity.class, next(wizard));
        shadowOf(wizard).clickMenuItem(android.R.id.home);
        assertEquals(ListCamerasActivity.class, next(wizard));

        EditText pwd = wizard.findViewById(R.id.device_set_password_edit_text);
        EditText confirm = wizard.findViewById(R.id.device_confirm_password_edit_text);
        TextView error = wizard.findViewById(R.id.device_set_password_error_text_view);
        View ok = wizard.findViewById(R.id.setup_wizard_ok_button);
        pwd.setText("n3w pass~");
        // The confirmation lacks the trailing "~", so OK must show the mismatch error.
        confirm.setText("n3w pass");
        ok.performClick();
        assertEquals(wizard.getString(R.string.error_password_mismatch), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        // The camera is away: the update fails and says so.
        standIns.factory.stop();
        confirm.setText("n3w pass~");
        ok.performClick();
        assertTrue(AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE, 20000));
        assertEquals(wizard.getString(R.string.error_password_general), error.getText().toString());
        assertEquals(View.GONE, wizard.findViewById(R.id.setup_wizard_progress_view).getVisibility());

        // After the restart the same click succeeds: the wizard finishes, and the new password is
        // on the camera, in the stored credentials and flagged as set.
        standIns.factory.start();
        ok.performClick();
        assertTrue(AppHost.waitFor(wizard::isFinishing, 20000));
        assertEquals("n3w pass~", standIns.factory.password());
        assertEquals("n3w pass~", new CredentialsPrefsHelper(wizard).getPassword(DiscoveredCamera.get(ID)));
        assertTrue(DiscoveredCamera.get(ID).isPasswordSet());
        assertEquals(SetCaptureModeWizardActivity.class, next(wizard));
    }

    @Test
    public void captureModeStepListsSendsLogsInAgainAndMovesOn() throws Exception {
        // Marking the root password as set makes the tap land directly on the capture-mode step.
        setOnCamera(standIns.factory, "RootPwdSet=yes");
        Activity wizard = tapFactoryCamera();
        assertEquals(SetCaptureModeWizardActivity.class, wizard.getClass());
        RadioGroup modes = wizard.findViewById(R.id.set_capture_mode_radio_group);
        assertTrue(AppHost.waitFor(() -> modes.getChildCount() == 3, 20000));
        assertEquals("1280x960 (4:3) 30 fps", ((RadioButton) modes.getChildAt(1)).getText().toString());
        assertTrue(((RadioButton) modes.getChildAt(0)).isChecked());
        // With nothing checked, OK does nothing.
        modes.clearCheck();
        // With nothing checked, the click shows no progress, so no update starts.
        wizard.findViewById(R.id.setup_wizard_ok_button).performClick();
        assertEquals(View.GONE, wizard.findViewById(R.id.setup_wizard_progress_view).getVisibility());

        modes.check(modes.getChildAt(2).getId());
        wizard.findViewById(R.id.setup_wizard_ok_button).performClick();
        waitForCamera(standIns.factory, "ImageSource.I0.Sensor.CaptureMode", "2");
        // After the camera takes the mode, the wizard is still open after 14 s of idling; it
        // finishes only after more time has passed.
        AppHost.idleFor(14000);
        assertTrue(!wizard.isFinishing());
        AppHost.idleFor(1000);
        assertTrue(AppHost.waitFor(wizard::isFinishing, 20000));
        // The chosen mode is stored on the camera record once the step finishes.
        assertEquals("2", DiscoveredCamera.get(ID).getCaptureMode());
        assertEquals(SetCaptureFrequencyWizardActivity.class, next(wizard));
    }

    @Test
    public void captureFrequencyStepSendsStoresAndMovesOn() throws Exception {
        // With both earlier steps marked done, the tap lands on the frequency step.
        setOnCamera(standIns.factory, "RootPwdSet=yes", "CaptureModeSet=yes");
        Activity wizard = tapFactoryCamera();
        assertEquals(SetCaptureFrequencyWizardActivity.class, wizard.getClass());
        RadioGroup group = wizard.findViewById(R.id.set_capture_frequency_radio_group);
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        // The label reads "60 Hz", while the value sent and stored below is "60Hz".
        assertEquals("60 Hz", ((RadioButton) group.getChildAt(1)).getText().toString());

        group.check(group.getChildAt(1).getId());
        wizard.findViewById(R.id.setup_wizard_ok_button).performClick();
        assertTrue(AppHost.waitFor(wizard::isFinishing, 20000));
        assertEquals("60Hz", standIns.factory.param("ImageSource.I0.CaptureFrequency"));
        DiscoveredCamera stored = DiscoveredCamera.get(ID);
        assertEquals("60Hz", stored.getCaptureFrequency());
        assertTrue(stored.isCaptureFrequencySet());
        // After the last step the wizard moves on to the video screen.
        assertEquals(VideoActivity.class, next(wizard));
    }
}
