package com.dortedex.wit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItemView;
import com.dortedex.lib.ui.FullscreenProgressView;
import com.dortedex.stubs.Camera;
import com.dortedex.stubs.StandIns;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.enums.ApplicationEvent;
import com.dortedex.wit.handlers.SnapshotHandler;
import com.dortedex.wit.helpers.CellHelper;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;
import com.dortedex.wit.helpers.NetworkUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The camera list, from the launcher: snapshots, refresh, the gateway check, opening a camera and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ListCamerasJobsTest {
    private StandIns standIns;
    private Activity activity;
    /**
     * Set by launch, so a test must launch before using position, camera, tap or cell.
     */
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        standIns = AppHost.standIns();
    }

    /** Launches the list and waits for the logins and the gateway's Wi-Fi check. */
    private void launch() throws Exception {
        AppHost.connectWiFi();
        activity = AppHost.launch();
        grid = activity.findViewById(R.id.list_cameras_grid_view);
        // The SSID check passes only once the gateway has confirmed this Wi-Fi; tests that then
        // change the SSID rely on that confirmed value to tell the networks apart.
        assertTrue(AppHost.waitFor(() -> position("Factory camera") >= 0 && camera("Factory camera").isStatusConnected()
                && position("Two-source camera") >= 0 && camera("Two-source camera").isStatusInvalidCredentials()
                && NetworkUtils.getWiFiSsid(activity).equals(WitApplication.getLatestVerifiedWitSsid()), 20000));
    }

    private int position(String name) {
        return AppHost.position(grid, name);
    }

    private DiscoveredCamera camera(String name) {
        return AppHost.camera(grid, name);
    }

    private void tap(String name) {
        // Position as row and 0 as id; the idle runs what the click posted, such as showing a
        // dialog.
        grid.performItemClick(null, position(name), 0);
        AppHost.idle();
    }

    private View cell(String name) {
        return grid.getAdapter().getView(position(name), null, grid);
    }

    /** The cell's snapshot, or null while it shows an icon. */
    private Bitmap snapshot(String name) {
        Drawable d = ((ImageView) cell(name).findViewById(R.id.camera_status_cell_image_view)).getDrawable();
        // A cell that shows an icon has no BitmapDrawable, so shown is null then.
        Bitmap shown = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        Bitmap cached = SnapshotHandler.getSnapshot(camera(name).getVideoSourceIdentifier(0));
        // The shown bitmap counts only if it is the same object the snapshot cache holds for the
        // camera's first video source; any other bitmap gives null.
        return shown != null && shown == cached ? shown : null;
    }

    private int multiSourceIcon(String name) {
        return cell(name).findViewById(R.id.camera_status_cell_multi_video_source_image_view).getVisibility();
    }

    @Test
    public void connectedCameraShowsSnapshotOfNextResolutionAfterRefusedOne() throws Exception {
        Camera.Settings s = new Camera.Settings();
        // Written in lower case; the snapshot files below are named after this MAC and the source
        // index.
        s.mac = "accc8e0a0011";
        s.name = "Yard camera";
        s.aspectRatio = "4:3";
        s.sources.add(new Camera.Source("Yard", null, "640x480", "320x240", "160x120"));
        // A second source makes the camera multi-source, which is what puts the multi-source icon
        // on its cell.
        s.sources.add(new Camera.Source("Gate", null, "640x480"));
        Camera yard = new Camera(s);
        // The camera lists 160x120, the best fit for the cell, but its image.cgi refuses it.
        s.sources.get(0).resolutions.set(2, "1x1");
        standIns.gateway.add(yard);
        launch();
        assertTrue(AppHost.waitFor(() -> snapshot("Yard camera") != null && snapshot("Factory camera") != null, 20000));

        BitmapFactory.Options fetched = new BitmapFactory.Options();
        fetched.inJustDecodeBounds = true;
        File snapshots = new File(activity.getCacheDir(), "snapshots");
        // Only source 0 gets a snapshot, as the missing "_1" file checked below shows.
        File yardSnapshot = new File(snapshots, "accc8e0a0011_0.jpg");
        BitmapFactory.decodeFile(yardSnapshot.getPath(), fetched);
        // 320x240 follows the refused size; a status event of the camera while that fetch runs
        // starts a second one, which moves the first one's retry to the next size.
        assertTrue(Arrays.asList("320x240", "640x480").contains(fetched.outWidth + "x" + fetched.outHeight));
        assertFalse(new File(snapshots, "accc8e0a0011_1.jpg").exists());
        int cellWidth = new CellHelper().getCellWidth();
        int width = snapshot("Yard camera").getWidth();
        // The chosen size is the smallest that is still at least as wide as the cell, so the shown
        // bitmap is never narrower than the cell nor twice its width.
        assertTrue(width + " for a cell of " + cellWidth, width >= cellWidth && width < 2 * cellWidth);
        assertEquals(View.VISIBLE, multiSourceIcon("Yard camera"));
        assertEquals(View.GONE, multiSourceIcon("Factory camera"));
        // A cell with the icon, reused for a foreign device, loses it.
        View reused = grid.getAdapter().getView(position("Other device"), cell("Yard camera"), grid);
        assertEquals(View.GONE, reused.findViewById(R.id.camera_status_cell_multi_video_source_image_view).getVisibility());

        // A further status event of the camera fetches from the best size again.
        assertTrue(yardSnapshot.delete());
        ApplicationEventBroker.notify(ApplicationEvent.CAMERA_STATUS_CHANGED, camera("Yard camera"));
        assertTrue(AppHost.waitFor(() -> BitmapFactory.decodeFile(yardSnapshot.getPath()) != null, 20000));
        BitmapFactory.decodeFile(yardSnapshot.getPath(), fetched);
        // With no second fetch running, the retry after the refused 160x120 lands exactly on
        // 320x240, unlike the first check, which also allowed 640x480.
        assertEquals("320x240", fetched.outWidth + "x" + fetched.outHeight);
    }

    @Test
    public void refreshLogsInAgainAnimatingUntilStatusChangeOrTimeout() throws Exception {
        launch();
        // When the menu came after the statuses, its first animation ends only at its timeout.
        AppHost.idleFor(5000);
        View button = activity.getWindow().getDecorView().findViewById(R.id.menu_refresh);
        MenuItem refresh = ((ActionMenuItemView) button).getItemData();
        // A null action view means the refresh item is not animating; an action view appears while
        // it animates.
        assertNull(refresh.getActionView());

        // With the factory camera stopped, the next login fails, so the refresh produces a status
        // change.
        standIns.factory.stop();
        button.performClick();
        assertNotNull(refresh.getActionView());
        assertTrue(AppHost.waitFor(() -> camera("Factory camera").isStatusDisconnected(), 10000));
        // The status change to disconnected ends the animation without waiting for the timeout.
        assertNull(refresh.getActionView());

        // Nothing changes on this refresh, so its timeout ends the animation.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Lets the background logins of the second refresh finish; they change no status, so the
        // animation keeps running.
        AppHost.waitFor(() -> false, 1500);
        // Still animating after 4900 ms of looper time, and stopped 100 ms later, so the timeout
        // falls in that last step.
        AppHost.idleFor(4900);
        assertNotNull(refresh.getActionView());
        AppHost.idleFor(100);
        assertNull(refresh.getActionView());
    }

    @Test
    public void gatewayStatusConfirmsWiFiElseConnectInstructionsShow() throws Exception {
        launch();
        // The activity's own layout root; a FullscreenProgressView among its children would mean
        // the Wi-Fi check was still blocking the screen.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            assertFalse(root.getChildAt(i) instanceof FullscreenProgressView);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The phone is now on another network than the one the gateway confirmed.
        shadowOf(activity.getSystemService(WifiManager.class).getConnectionInfo()).setSSID("\"Home\"");
        tap("Factory camera");
        // Instead of an activity, the tap shows the connect instructions dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.connect_instructions_title), shadowOf(dialog).getTitle());
        WebView page = dialog.findViewById(R.id.connect_instructions_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/connectInstructions.html?info=") && url.contains("openWiFiSettings"));
        // Opening the asset throws if the page the dialog loads is missing from the app's assets.
        activity.getAssets().open("connectInstructions.html").close();
        // The page's link to this address is taken over by the app (true) and opens the phone's
        // Wi-Fi settings, checked on the next line.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/openWiFiSettings"));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void tappingConnectedCameraOpensItsFirstUnfinishedSetupStep() throws Exception {
        launch();
        tap("Factory camera");
        Activity next = AppHost.follow(activity);
        // Unlike the settings test, no setup steps are marked on the factory camera here, so the
        // first unfinished one, the password step, opens.
        assertEquals(SetPasswordWizardActivity.class, next.getClass());
        // The camera is passed to the next screen by its MAC in lower case under
        // DiscoveredCamera.KEY.
        assertEquals("accc8e0a0001", next.getIntent().getStringExtra(DiscoveredCamera.KEY));
        assertFalse(next.isFinishing());
    }

    @Test
    public void loginDialogShowsWrongPasswordThenOpensCameraAndKeepsMasterPassword() throws Exception {
        launch();
        tap("Two-source camera");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Two-source camera", shadowOf(dialog).getTitle());
        EditText password = dialog.findViewById(R.id.device_login_dialog_password_edit_text);
        TextView error = dialog.findViewById(R.id.device_login_error_message_text_view);

        password.setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login runs in the background, so the error line becomes visible only once the camera
        // has refused the password.
        assertTrue(AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
        assertEquals(activity.getString(R.string.invalid_credentials_message), error.getText().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        password.setText(standIns.twoSources.password());
        ((CheckBox) dialog.findViewById(R.id.device_login_use_master_credentials_check_box)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> !dialog.isShowing(), 10000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The camera has two sources, so a successful login leads to the list of its video
        // sources.
        assertEquals(ListVideoSourcesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(standIns.twoSources.password(), new CredentialsPrefsHelper(activity).getMasterPassword());
    }

    @Test
    public void loginDialogClosedByBackKeyWhileLoggingInOpensNothing() throws Exception {
        launch();
        tap("Two-source camera");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.device_login_dialog_password_edit_text)).setText(standIns.twoSources.password());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressed right after OK, while the login request is still running.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        // peek leaves the intent in place, so polling it does not consume it; 3 s with nothing
        // started shows the finished login opens nothing after the dialog was closed.
        assertFalse(AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000));
    }

    @Test
    public void oldOrForeignDeviceDialogContinueOpensItsWebPage() throws Exception {
        launch();
        // The old device is recognised only after its own status check, which can come later than
        // the statuses launch waits for.
        assertTrue(AppHost.waitFor(() -> camera("Old camera").isOldAxisDevice(), 10000));
        // Each device with the dialog title it should get.
        Object[][] devices = {{standIns.oldDevice, R.string.open_old_axis_device_title},
                {standIns.foreign, R.string.open_non_axis_device_title}};
        for (Object[] device : devices) {
            Camera camera = (Camera) device[0];
            tap(camera.name());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString((Integer) device[1]), shadowOf(dialog).getTitle());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // The browser opens the device's own address and port, with no path.
            assertEquals("http://" + camera.address() + ":" + camera.port(), browser.getDataString());
        }
    }
}
