/*
 * Checks, under Robolectric, rules that the video screens rest on, building each input directly
 * instead of going through an activity. The rules are the order in which resolutions are tried
 * against a pixel target, the angle a rotation update moves to, how many failed MJPEG frames in a
 * row raise one connection error, which pie slice a release clicks, and how source items are named
 * and replaced. Only the rotation test talks over the network, to the Camera server from
 * AppHost.standIns(). The MJPEG test feeds its frames through a pipe.
 */
package com.dortedex.wit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dortedex.lib.data.AspectRatioPixelSizeComparator;
import com.dortedex.lib.data.Size;
import com.dortedex.lib.piemenu.malinskiy.ccontrols.PieItem;
import com.dortedex.lib.piemenu.malinskiy.ccontrols.PieRenderer;
import com.dortedex.lib.playback.mjpeg.MjpegInputStream;
import com.dortedex.lib.playback.mjpeg.MjpegView;
import com.dortedex.lib.util.ResolutionUtils;
import com.dortedex.stubs.StandIns;
import com.dortedex.wit.camera.VideoSource;
import com.dortedex.wit.camera.VideoSourceAdapterProvider;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.vapix.VapixImageRotationUpdater;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the video screens: resolution order, next angle, MJPEG failures, pie hits, source items. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    /**
     * Expected and actual lists are built with the same parser, so the assertions compare Size
     * values that ResolutionUtils produced on both sides.
     */
    private static List<Size> sizes(String... sizes) {
        List<Size> list = new ArrayList<>();
        for (String size : sizes) {
            list.add(ResolutionUtils.parseResolution(size));
        }
        return list;
    }

    @Test
    public void resolutionsGoByAspectRatioThenByPixelDistanceToTheTarget() {
        // VideoActivity's targets: 921600 pixels for digital sources, 405504 for analog ones.
        Size digital = ResolutionUtils.resolution("16:9", 921600);
        // 1280 x 720 is exactly 921600 pixels, so the 16:9 size for this target needs no rounding.
        assertEquals(sizes("1280x720").get(0), digital);
        List<Size> list = sizes("640x480", "1920x1080", "1280x960", "800x450", "1280x720");
        Collections.sort(list, new AspectRatioPixelSizeComparator(digital));
        // In the expected order the three 16:9 sizes come first, by distance from 921600 pixels (0
        // for 1280x720, 561600 for 800x450, 1152000 for 1920x1080). The two 4:3 sizes follow by
        // the same distance (307200 for 1280x960, 614400 for 640x480), so aspect ratio outranks
        // pixel count.
        assertEquals(sizes("1280x720", "800x450", "1920x1080", "1280x960", "640x480"), list);

        Size analog = ResolutionUtils.resolution("4:3", 405504);
        // 735 x 551 is 404985 pixels, the 4:3 size that resolution() returns for a target of
        // 405504.
        assertEquals(sizes("735x551").get(0), analog);
        list = sizes("352x288", "720x576", "704x576", "640x480");
        Collections.sort(list, new AspectRatioPixelSizeComparator(analog));
        // 704x576 has exactly 405504 pixels yet follows 720x576, whose 1.25 ratio is nearer 4:3
        // than its 1.22. As this order shows, ratio closeness decides first, and pixel distance
        // only orders sizes of one ratio, as with 704x576 before 352x288.
        assertEquals(sizes("640x480", "720x576", "704x576", "352x288"), list);
    }

    @Test
    public void rotationWrapsToTheFirstListedAngleAndAnUnlistedAngleGoesToZero() throws Exception {
        StandIns standIns = AppHost.standIns();
        // Points the camera record at the factory Camera server by its port and MAC, so the
        // updater's requests reach a running server.
        DiscoveredCamera camera = new DiscoveredCamera("Lobby", Arrays.asList("127.0.0.1"),
                standIns.factory.port(), standIns.factory.mac());
        camera.setAcceptedAddress("127.0.0.1");
        // The updater picks the next angle from this list, as the expected results below show.
        camera.setRotationAngles(Arrays.asList(90, 180, 270, 0));
        List<Integer> angles = new ArrayList<>();
        VapixImageRotationUpdater.UpdateImageRotationListener listener =
                new VapixImageRotationUpdater.UpdateImageRotationListener() {
                    @Override
                    public void onImageRotationUpdated(int newAngle) {
                        angles.add(newAngle);
                    }

                    @Override
                    public void onImageRotationUpdateFailed() {
                        // A failure is recorded as -1, which equals no expected angle, so it fails
                        // the assertion below instead of leaving the wait to time out.
                        angles.add(-1);
                    }
                };
        // Current 0 is the last listed angle, so the next wraps to the first, 90. 45 is not in the
        // list, so the update goes to 0.
        for (int current : new int[] {0, 45}) {
            VideoSource source = new VideoSource(0, "Lobby", current, sizes("1280x720"), null);
            // A fresh updater and TaskCancellation for each round; the result arrives through the
            // listener, hence the wait below.
            new VapixImageRotationUpdater(camera, source, "root", "pass",
                    new com.dortedex.lib.async.TaskCancellation(), listener).execute();
            assertTrue(AppHost.waitFor(() -> angles.size() == 1, 10000));
            // Removing the recorded angle empties the list again, so the next round's wait for
            // exactly one entry sees only its own callback.
            assertEquals(current == 0 ? 90 : 0, (int) angles.remove(0));
        }
    }

    /**
     * Builds one multipart part with boundary "b": the boundary line, a JPEG content type, an
     * optional Content-Length, the blank line ending the headers, the body and a closing CRLF. For
     * the eight-byte "no image" body the header reads "Content-Length: 8".
     */
    private static byte[] part(byte[] body, boolean withLength) {
        String headers = "--b\r\nContent-Type: image/jpeg\r\n"
                + (withLength ? "Content-Length: " + body.length + "\r\n" : "") + "\r\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(headers.getBytes());
        out.writeBytes(body);
        out.writeBytes("\r\n".getBytes());
        return out.toByteArray();
    }

    @Test
    public void onlyThresholdManyFailedFramesInARowReportTheConnectionError() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 16x16 JPEG, so the part sent without Content-Length still has an end marker to be
        // read up to and decodes.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // The body is text, so this part is read whole but fails to decode, one failed image each
        // time it is sent.
        byte[] bad = part("no image".getBytes(), true);
        PipedOutputStream camera = new PipedOutputStream();
        MjpegView view = new MjpegView(AppHost.app(), null);
        // With threshold 3 the frames below never make three failures in a row: two bad ones, the
        // good one, then two more bad ones.
        view.setFailedImagesThreshold(3);
        int[] errors = {0};
        view.setConnectionListener(() -> errors[0]++);
        // 1 << 16 gives the pipe a 65536-byte buffer; a PipedOutputStream write blocks only while
        // that buffer is full.
        view.setSource(new MjpegInputStream(new PipedInputStream(camera, 1 << 16), new Size(64, 64)));
        // Two bad frames, a good one without Content-Length (read to the JPEG end marker), two bad.
        for (byte[] frame : new byte[][] {bad, bad, part(jpeg.toByteArray(), false), bad, bad}) {
            camera.write(frame);
        }
        camera.flush();
        // The condition never holds and the result is ignored: a one-second pause so the view has
        // read all five frames before the count is checked.
        AppHost.waitFor(() -> false, 1000);
        assertEquals(0, errors[0]);
        // The sixth frame is the third bad one since the good frame, so the threshold is reached
        // and exactly one error is reported.
        camera.write(bad);
        camera.flush();
        assertTrue(AppHost.waitFor(() -> errors[0] == 1, 5000));
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void thePieClicksTheEnabledItemWhoseSliceHoldsTheReleaseOutsideTheInnerRadius() {
        PieRenderer pie = new PieRenderer(AppHost.app());
        StringBuilder clicks = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            PieItem item = new PieItem(new ColorDrawable(), new ColorDrawable());
            // A copy of i for each item, so each listener appends its own index.
            int index = i;
            item.setOnClickListener(clicked -> clicks.append(index));
            // Item 2, the bottom slice, is disabled.
            item.setEnabled(i != 2);
            pie.addItem(item);
        }
        List<String> events = new ArrayList<>();
        pie.setPieListener(new PieRenderer.PieListener() {
            @Override
            public void onPieOpened(int x, int y) {
                events.add("open " + x + "," + y);
            }

            @Override
            public void onPieClosed() {
                events.add("closed");
            }
        });
        // An up with no down before it is not consumed, and it adds nothing to the events counted
        // below.
        assertFalse(pie.onTouchEvent(event(MotionEvent.ACTION_UP, 200, 120)));
        // Items of 90 degrees each, the first centred on top: 30 degrees left of the top is the
        // first, the right the second, the bottom the disabled third, the left the fourth; 20 px
        // from the centre is inside the 48 px inner radius.
        float[][] releases = {{160, 131}, {280, 200}, {200, 280}, {120, 200}, {200, 220}};
        for (float[] release : releases) {
            // Each down at (200, 200) opens the pie centred there, as the first "open 200,200"
            // event shows, and each up closes it.
            assertTrue(pie.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 200)));
            assertTrue(pie.onTouchEvent(event(MotionEvent.ACTION_UP, release[0], release[1])));
        }
        // Of the five releases, the bottom one hits the disabled item and the last lies inside the
        // inner radius, so only items 0, 1 and 3 click.
        assertEquals("013", clicks.toString());
        // Five gestures, each with one open and one close event.
        assertEquals(10, events.size());
        assertEquals(Arrays.asList("open 200,200", "closed"), events.subList(0, 2));
    }

    @Test
    public void sourceItemsAreNamedAfterTheSourceOrElseTheCameraAndOnlyOneCameraReplacesIt() {
        // Source 1 has a null name, so its item falls back to the camera's name.
        DiscoveredCamera camera = new DiscoveredCamera("Camera", Arrays.asList("127.0.0.1"), 80, "a1");
        camera.setVideoSources(Arrays.asList(new VideoSource(0, "Entrance", 0, sizes(), null),
                new VideoSource(1, null, 0, sizes(), null)));
        DiscoveredCamera other = new DiscoveredCamera("Other", Arrays.asList("127.0.0.2"), 80, "a2");
        other.setVideoSources(Arrays.asList(new VideoSource(0, null, 0, sizes(), null)));
        VideoSourceAdapterProvider provider = new VideoSourceAdapterProvider(camera);
        assertEquals("Entrance", provider.getItem(0).getName());
        assertEquals("Camera", provider.getItem(1).getName());
        // The item holds the camera's own VideoSource object, checked by identity.
        assertSame(camera.getVideoSources().get(1), provider.getItem(1).getVideoSource());
        // With two cameras in the list the items are not replaced: item 0 still belongs to the
        // first camera although other comes first in the list.
        provider.setCameraList(Arrays.asList(other, camera));
        assertSame(camera, provider.getItem(0).getCamera());
        // A list of exactly one camera replaces the items with that camera's sources, and the
        // null-name fallback now gives other's name.
        provider.setCameraList(Collections.singletonList(other));
        assertEquals("Other", provider.getItem(0).getName());
    }
}
