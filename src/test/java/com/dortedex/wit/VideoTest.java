/*
 * Drives the app end to end under Robolectric. The launcher lists cameras served by the stubs'
 * Camera servers, and a tap opens either the source grid or the video activity. The tests then act
 * on that activity through touches and the pie menu, checking decoded frames, dialogs, toasts,
 * notifications and the camera's stored parameters. openVideo registers a ready camera with the
 * gateway, follows the tap and keeps the video activity so tearDown can leave it. Frame checks
 * read MjpegView's private fields by reflection, and the pie is always opened at (160, 350) and
 * released 80 px away at an item's angle.
 */
package com.dortedex.wit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dortedex.lib.playback.mjpeg.MjpegView;
import com.dortedex.stubs.Camera;
import com.dortedex.stubs.StandIns;
import com.dortedex.wit.discover.DiscoveredCamera;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Video sources, live video, pie menu, snapshot, focus and rotation, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /** Pie items, clockwise from the top: snapshot, focus, rotate. */
    private static final int SNAPSHOT = 0, FOCUS = 120, ROTATE = 240;
    /**
     * Set by openVideo. The Camera keeps this same Settings object and reads parts of it on each
     * request, so a test changes the server's answers by assigning its fields.
     */
    private StandIns standIns;
    private Camera.Settings settings;
    private Camera camera;
    private Activity list;
    private Activity video;

    @Before
    public void setUp() throws Exception {
        standIns = AppHost.standIns();
        AppHost.connectWiFi();
    }

    /** Back from the video stops its stream, which would report into later tests. */
    @After
    public void tearDown() {
        // A test that fails before any video opens leaves this null.
        if (video != null) {
            video.onBackPressed();
        }
    }

    /** Taps the named camera in the launcher's grid once its login has ended. */
    private void tap(String name) throws Exception {
        list = AppHost.launch();
        GridView grid = list.findViewById(R.id.list_cameras_grid_view);
        // Waits up to 20 s until the camera is listed and its login has ended either connected or
        // refused; either outcome ends the wait.
        assertTrue(AppHost.waitFor(() -> {
            DiscoveredCamera c = AppHost.camera(grid, name);
            return c != null && (c.isStatusConnected() || c.isStatusInvalidCredentials());
        }, 20000));
        // The position is looked up by name, so the order in which cameras were found does not
        // matter.
        grid.performItemClick(null, AppHost.position(grid, name), 0);
    }

    /** A camera like the factory one with its setup done, so that a tap opens its video. */
    private Activity openVideo(boolean refuseBestFit) throws Exception {
        settings = new Camera.Settings();
        // The MAC also becomes the camera's serial number, which the rotation test uses to look
        // the camera up.
        settings.mac = "accc8e0a0009";
        settings.name = "Ready camera";
        // All three setup flags are set, so the tap skips setup and opens the video.
        settings.rootPwdSet = settings.captureModeSet = settings.captureFrequencySet = true;
        settings.captureModes.put("0", "1920x1080 (16:9) 30 fps");
        settings.captureMode = "0";
        settings.rotations = Arrays.asList(0, 90, 180, 270);
        settings.opticsFocus = true;
        // One digital source (no video mode) listing 1920x1080 first and, second, 1280x720, the
        // best fit for the 921600-pixel target.
        settings.sources.add(new Camera.Source("Lobby", null, "1920x1080", "1280x720", "800x450", "640x360"));
        camera = new Camera(settings);
        // Camera joins the resolutions into its parameter once, in the constructor, but size()
        // reads settings.sources on every request. Setting 1x1 afterwards therefore keeps 1280x720
        // in the listing, while a request for 1280x720 is answered 400.
        if (refuseBestFit) {
            // The camera lists 1280x720 but no longer serves it.
            settings.sources.get(0).resolutions.set(1, "1x1");
        }
        // The gateway lists the camera so the launcher can discover it.
        standIns.gateway.add(camera);
        tap("Ready camera");
        // Stored in the field so tearDown backs out of it even when the test fails.
        return video = AppHost.follow(list);
    }

    private static Object field(Object owner, String name) {
        try {
            // The field is looked up on MjpegView itself, so owner must be an MjpegView; a missing
            // field becomes an AssertionError carrying the cause.
            Field field = MjpegView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The frame the video view shows, once one is decoded. */
    private static Bitmap frame(Activity video) throws InterruptedException {
        View view = video.findViewById(R.id.mjpeg_view);
        // Null until the view has decoded its first frame; up to 15 s covers connecting and the
        // first frame.
        assertTrue(AppHost.waitFor(() -> field(view, "frame") != null, 15000));
        return (Bitmap) field(view, "frame");
    }

    private static void dismissHint(Activity video) {
        video.findViewById(R.id.video_pie_menu_hint_ok_button).performClick();
    }

    private static void touch(Activity a, long down, int action, float x, float y) {
        // The down time stays fixed across one gesture's events while each event time is now, as
        // in a real touch sequence.
        a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Opens the pie at (160, 350), on playing video by a long press, and lets go over the item at
     * that angle.
     */
    private static void pie(Activity a, boolean playing, int angle) {
        long down = SystemClock.uptimeMillis();
        touch(a, down, MotionEvent.ACTION_DOWN, 160, 350);
        // On playing video only a long press opens the pie, so the finger is held for a second.
        // Without video the down alone opens it, which the calls with playing false rely on.
        if (playing) {
            AppHost.idleFor(1000);
        }
        // The release lies 80 px from the centre at the given angle, clockwise from the top. 0
        // gives (160, 270), 120 about (229.3, 390) and 240 about (90.7, 390).
        float x = 160 + (float) (80 * Math.sin(Math.toRadians(angle)));
        float y = 350 - (float) (80 * Math.cos(Math.toRadians(angle)));
        touch(a, down, MotionEvent.ACTION_MOVE, x, y);
        touch(a, down, MotionEvent.ACTION_UP, x, y);
    }

    /** Whether the overlay shows the pie's ring at (x, y), in its own coordinates. */
    private static boolean ringAt(Activity a, int x, int y) {
        View overlay = a.findViewById(R.id.video_pie_menu);
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        // View.draw paints the view whatever its visibility, hence the separate visibility check.
        overlay.draw(new Canvas(bitmap));
        // Only the exact ring colour counts, so a blended edge pixel or anything drawn over the
        // point fails.
        return overlay.getVisibility() == View.VISIBLE && bitmap.getPixel(x, y) == 0x99000000;
    }

    /** The camera goes away: the connection-lost dialog, whose OK leaves the try-again view. */
    private void loseStream() throws InterruptedException {
        // Stopping the server ends the open MJPEG response, which the app reports through this
        // dialog.
        camera.stop();
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(video.getString(R.string.live_view_d_connection_lost_message),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Lets the dismissal and the switch to the try-again view run before the visibilities are
        // read.
        AppHost.idle();
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_information_view).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.mjpeg_view).getVisibility());
    }

    /** The one PNG somewhere under the folder, decoded, or null. */
    private static Bitmap png(File folder) {
        // Files.walk throws NoSuchFileException, an IOException, for a missing folder; that
        // returns null, so a waitFor that polls this keeps waiting until the folder and file
        // exist.
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            List<Path> pngs = files.filter(p -> p.toString().endsWith(".png")).collect(Collectors.toList());
            // A second PNG fails the test rather than one being picked.
            assertTrue(pngs.size() <= 1);
            return pngs.isEmpty() ? null : BitmapFactory.decodeFile(pngs.get(0).toString());
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean toastShown(Activity a, int text) {
        // Only the latest toast is compared, so a toast that a later one followed no longer
        // counts.
        return a.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void severalSourcesShowAsAGridWithSnapshotsAndATapOpensThatSource() throws Exception {
        // A camera that AppHost already serves, not built here; its tap brings up a password
        // dialog.
        tap("Two-source camera");
        AppHost.idle();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.device_login_dialog_password_edit_text)).setText("secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the password is accepted the launcher starts the source grid as a new activity.
        assertTrue(AppHost.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 10000));
        Activity sources = AppHost.follow(list);
        GridView grid = sources.findViewById(R.id.list_cameras_grid_view);
        // The wait ends only when both sources are listed and every cell shows a BitmapDrawable,
        // its snapshot. getView with no recycled view builds each cell afresh on every poll.
        assertTrue(AppHost.waitFor(() -> {
            for (int i = 0; i < grid.getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                if (!(((ImageView) cell.findViewById(R.id.camera_status_cell_image_view)).getDrawable()
                        instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return grid.getCount() == 2;
        }, 15000));
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Parking", ((TextView) cell.findViewById(R.id.camera_status_cell_name_text_view)).getText());

        grid.performItemClick(null, 1, 0);
        video = AppHost.follow(sources);
        assertEquals("Two-source camera - Parking", video.getTitle());
        // The analog PAL source plays at 4CIF, its best fit.
        Bitmap frame = frame(video);
        // 704 x 576 is 405504 pixels, exactly the analog target.
        assertEquals(704, frame.getWidth());
        assertEquals(576, frame.getHeight());
    }

    @Test
    public void liveVideoPlaysTheBestFitOrTheNextATapTogglesTheActionBarALostStreamOffersTryAgain()
            throws Exception {
        openVideo(true);
        dismissHint(video);
        // 1280x720 fits 16:9 at 921600 pixels best; it fails, so 800x450 plays.
        Bitmap frame = frame(video);
        assertEquals(800, frame.getWidth());
        assertEquals(450, frame.getHeight());
        // Once a frame is decoded, both the progress wheel and the no-video view are hidden.
        assertEquals(View.GONE, video.findViewById(R.id.video_progress_wheel).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.video_no_video_view).getVisibility());

        // After the first tap the action bar is hidden and after the second it shows again. Each
        // tap is a down and an up at one point, and the 500 ms idle lets the change take effect.
        for (boolean showing : new boolean[] {false, true}) {
            long down = SystemClock.uptimeMillis();
            touch(video, down, MotionEvent.ACTION_DOWN, 100, 300);
            touch(video, down, MotionEvent.ACTION_UP, 100, 300);
            AppHost.idleFor(500);
            assertEquals(showing, video.getActionBar().isShowing());
        }

        loseStream();
        // start() binds the port the server had before, so the app's retry reaches it.
        camera.start();
        // Child 1 of the information view is the control that retries; after it the view hides.
        View information = video.findViewById(R.id.video_information_view);
        ((ViewGroup) information).getChildAt(1).performClick();
        assertEquals(View.GONE, information.getVisibility());
        // The retry again passes over the refused 1280x720 and plays 800x450.
        assertEquals(800, frame(video).getWidth());
    }

    @Test
    public void pieMenuHintThenATouchOpensThePieWithItemsEnabledByState() throws Exception {
        openVideo(false);
        View hint = video.findViewById(R.id.video_pie_menu_hint_text_view);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The hint shows the pie round (160, 157), a third of the way down the 320x470 screen.
        assertTrue(ringAt(video, 160, 157 + 80));
        dismissHint(video);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.video_pie_menu).getVisibility());
        // The dismissal is persisted in the "general_preferences" file.
        assertTrue(video.getSharedPreferences("general_preferences", 0).getBoolean("pie_menu_hint_discarded", false));

        // Waits for playing video, where only a long press opens the pie.
        frame(video);
        int[] overlay = new int[2];
        video.findViewById(R.id.video_pie_menu).getLocationInWindow(overlay);
        // The overlay's top in the window turns the touch's window y into the overlay coordinates
        // that ringAt reads.
        int overlayTop = overlay[1];
        long down = SystemClock.uptimeMillis();
        touch(video, down, MotionEvent.ACTION_DOWN, 160, 350);
        AppHost.idleFor(1000);
        // The long press alone shows the pie where the finger is.
        assertTrue(ringAt(video, 160, 350 - overlayTop + 80));
        // After a 10 px move the ring is still checked at the original point, since the pie stays
        // where it opened.
        touch(video, down, MotionEvent.ACTION_MOVE, 160, 340);
        assertTrue(ringAt(video, 160, 350 - overlayTop + 80));
        touch(video, down, MotionEvent.ACTION_UP, 160, 340);
        // Lifting the finger closes the pie.
        assertFalse(ringAt(video, 160, 350 - overlayTop + 80));

        // Without video the snapshot item is disabled; focus stays enabled.
        loseStream();
        // With no video the down alone opens the pie; the snapshot item is disabled, so a second
        // later no notification exists.
        pie(video, false, SNAPSHOT);
        AppHost.idleFor(1000);
        NotificationManager notifications = video.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).size());
        // The started toast is checked at once, without a wait, so it shows as soon as the focus
        // item is picked.
        pie(video, false, FOCUS);
        assertTrue(toastShown(video, R.string.optics_setup_focus_started));
    }

    @Test
    public void snapshotFromVideoIsAPngInTheMediaFolderWithANotification() throws Exception {
        openVideo(false);
        dismissHint(video);
        frame(video);
        pie(video, true, SNAPSHOT);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Bitmap[] png = {null};
        // Polls until exactly one PNG exists under the public Pictures folder.
        assertTrue(AppHost.waitFor(() -> (png[0] = png(pictures)) != null, 10000));
        // The snapshot has the size of the played stream, the 1280x720 best fit.
        assertEquals(1280, png[0].getWidth());
        assertEquals(720, png[0].getHeight());
        NotificationManager manager = video.getSystemService(NotificationManager.class);
        // The first notification the manager holds is the snapshot's.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(video.getString(R.string.snapshot_saved_notification_text),
                notification.extras.getString(Notification.EXTRA_TEXT));

        // Left and come back with the camera away: the menu still offers the last frame, saved
        // in the file that the notification names.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing, stopping the server and resuming makes the resumed video fail and show the
        // information view.
        host.callActivityOnPause(video);
        camera.stop();
        host.callActivityOnResume(video);
        assertTrue(AppHost.waitFor(() -> video.findViewById(R.id.video_information_view).getVisibility() == View.VISIBLE, 15000));
        // Even without live video the snapshot item still saves the last frame.
        pie(video, true, SNAPSHOT);
        // Waits until the first notification is a different object from the first snapshot's,
        // meaning the second snapshot posted its own.
        assertTrue(AppHost.waitFor(() -> shadowOf(manager).getAllNotifications().get(0) != notification, 10000));
        PendingIntent open = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        // The content intent's data is the saved file's URI; its path names the PNG.
        File saved = new File(shadowOf(open).getSavedIntent().getData().getPath());
        assertTrue(AppHost.waitFor(() -> (png[0] = BitmapFactory.decodeFile(saved.getPath())) != null, 10000));
        assertEquals(1280, png[0].getWidth());
    }

    @Test
    public void focusSendsTheOpticsSetupRequestWithItsToasts() throws Exception {
        openVideo(false);
        dismissHint(video);
        frame(video);
        pie(video, true, FOCUS);
        // The completion toast follows only once the camera has answered the focus request.
        assertTrue(toastShown(video, R.string.optics_setup_focus_started));
        assertTrue(AppHost.waitFor(() -> toastShown(video, R.string.optics_setup_focus_complete), 10000));
        // The camera now answers the focus request with 404.
        settings.opticsFocus = false;
        pie(video, true, FOCUS);
        assertTrue(AppHost.waitFor(() -> toastShown(video, R.string.optics_setup_focus_failed), 10000));
    }

    @Test
    public void rotateSetsAndStoresTheNextAngleAndRestartsTheStreamAFailureToasts() throws Exception {
        openVideo(false);
        dismissHint(video);
        frame(video);
        View view = video.findViewById(R.id.mjpeg_view);
        // Kept to tell a restarted stream apart by its new reader object.
        Object reader = field(view, "frameReader");
        // From 0, the next of the camera's rotations (0, 90, 180, 270) is 90.
        pie(video, true, ROTATE);
        // DiscoveredCamera.get below looks the camera up by its MAC.
        String serial = settings.mac;
        // The wait ends only when the camera stores 90, the app's record of source 0 holds 90, and
        // the view runs a new, non-null frame reader.
        assertTrue(AppHost.waitFor(() -> "90".equals(camera.param("Image.I0.Appearance.Rotation"))
                && DiscoveredCamera.get(serial).getVideoSource(0).getCurrentRotationAngle() == 90
                && field(view, "frameReader") != reader && field(view, "frameReader") != null, 10000));

        loseStream();
        // With the server stopped the update fails, shows the failure toast, and the stored angle
        // stays 90.
        pie(video, false, ROTATE);
        assertTrue(AppHost.waitFor(() -> toastShown(video, R.string.image_rotation_failed), 10000));
        assertEquals(90, DiscoveredCamera.get(serial).getVideoSource(0).getCurrentRotationAngle());
    }
}
