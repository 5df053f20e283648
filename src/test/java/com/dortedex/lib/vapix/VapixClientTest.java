package com.dortedex.lib.vapix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.async.AbortHttpTask;
import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.data.AspectRatioPixelSizeComparator;
import com.dortedex.lib.data.PtzParameters;
import com.dortedex.lib.data.Size;
import com.dortedex.lib.util.ResolutionUtils;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.lib.vapix.xml.recording.list1.Recording;
import com.dortedex.lib.vapix.xml.recording.list1.RecordingStatus;
import com.dortedex.lib.vapix.xml.recording.list1.RecordingType;
import com.dortedex.stubs.Camera;
import com.dortedex.stubs.StandIns;
import com.dortedex.wit.AppHost;
import com.dortedex.wit.vapix.WitParametersParser;
import com.dortedex.wit.vapix.WitVapixConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recordings, PTZ, the RTSP and CGI URLs, sizes and cancellation against the camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VapixClientTest {
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.startDefault();
    }

    private static VapixClient client(Camera camera, String password) {
        return new VapixClient(camera.address(), camera.port(), 5000, true,
                new UsernamePasswordCredentials("root", password));
    }

    /** What the call hands on: the recordings, or the failure's status code. */
    private static Object recordings(VapixClient client, String id, boolean bySource) throws Exception {
        AtomicReference<List<Recording>> list = new AtomicReference<>();
        AtomicReference<Object> done = new AtomicReference<>();
        if (id == null) {
            client.fetchEventsAsync("2024-05-01T00:00:00Z", "2024-05-03T00:00:00Z", 2, bySource, list::set,
                    v -> done.set(list.get()), (code, v) -> done.set(code), new TaskCancellation());
        } else {
            client.fetchEventAsync(id, list::set, v -> done.set(list.get()), (code, v) -> done.set(code),
                    new TaskCancellation());
        }
        assertTrue(AppHost.waitFor(() -> done.get() != null, 10000));
        return done.get();
    }

    /** The text a VapixTextTask hands on; null too. */
    private static String text(VapixResponseHandler<VapixResponseHandler<String>> call) throws Exception {
        AtomicReference<String[]> done = new AtomicReference<>();
        call.handleResponse(s -> done.set(new String[] {s}));
        assertTrue(AppHost.waitFor(() -> done.get() != null, 10000));
        return done.get()[0];
    }

    private static PtzParameters position(VapixClient client) throws Exception {
        return new ParametersParser(text(h -> client.fetchPositionQueryParams(h, new TaskCancellation())))
                .parsePtzParameters();
    }

    private static byte[] get(String url, String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(("root:" + password).getBytes()));
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recordingsAreListedByTimeSourceAndId() throws Exception {
        VapixClient client = client(standIns.twoSources, "secret");
        List<Recording> all = (List<Recording>) recordings(client, null, false);
        assertEquals(3, all.size());
        assertEquals(Arrays.asList(RecordingType.continuous, RecordingType.triggered, RecordingType.scheduled),
                Arrays.asList(all.get(0).getRecordingType(), all.get(1).getRecordingType(),
                        all.get(2).getRecordingType()));
        assertEquals(RecordingStatus.completed, all.get(0).getRecordingStatus());
        assertEquals(704, all.get(1).getVideo().getWidth());

        List<Recording> second = (List<Recording>) recordings(client, null, true);
        assertEquals(1, second.size());
        assertEquals("20240501_083000_0002", second.get(0).getRecordingId());

        List<Recording> one = (List<Recording>) recordings(client, "20240502_120000_0003", false);
        assertEquals(RecordingStatus.recording, one.get(0).getRecordingStatus());
        assertEquals("", one.get(0).getStopTime());
        assertEquals(Collections.emptyList(), recordings(client, "none", false));

        assertEquals(401, recordings(client(standIns.twoSources, "pass"), null, false));
    }

    @Test
    public void autoFocusUpdateShowsInThePositionQuery() throws Exception {
        VapixClient client = client(standIns.factory, "pass");
        PtzParameters before = position(client);
        assertTrue(before.isAutoFocusEnabled());
        assertEquals(1, before.getZoom());
        assertEquals(1000, before.getIris());

        text(h -> client.updateAutoFocusEnabled(h, new TaskCancellation(), 1, false));
        assertFalse(position(client).isAutoFocusEnabled());
        text(h -> client.updateAutoFocusEnabled(h, new TaskCancellation(), 1, true));
        assertTrue(position(client).isAutoFocusEnabled());
    }

    @Test
    public void textTaskMarksUnauthorizedAndNotFound() throws Exception {
        List<String> names = WitVapixConstants.PARAM_PROPERTIES_LIST;
        VapixClient wrongPassword = client(standIns.twoSources, "pass");
        assertEquals("Unauthorized 401", text(h -> wrongPassword.fetchParametersAsync(names, h, new TaskCancellation())));
        VapixClient old = client(standIns.oldDevice, "pass");
        assertEquals("Not Found 404", text(h -> old.fetchParametersAsync(names, h, new TaskCancellation())));
        VapixClient oldUnhandled = new VapixClient(standIns.oldDevice.address(), standIns.oldDevice.port(), 5000,
                new UsernamePasswordCredentials("root", "pass"));
        assertNull(text(h -> oldUnhandled.fetchParametersAsync(names, h, new TaskCancellation())));
    }

    @Test
    public void urlsReachTheCamera() throws Exception {
        assertEquals("rtsp://root:secret@127.0.0.1:554/axis-media/media.amp?streamprofile=Quality&camera=2"
                + "&Axis-Orig-Sw=true", VapixUrlBuilder.buildRtspLiveUrl("127.0.0.1", 554, "root", "secret", "Quality", 2));
        assertEquals("rtsp://127.0.0.1:554/axis-media/media.amp?streamprofile=Quality&camera=1",
                VapixUrlBuilder.buildRtspLiveUrl("127.0.0.1", 554, "Quality", 1));
        assertEquals("rtsp://root:secret@127.0.0.1:554/axis-media/media.amp?recordingid=R1&pull=1&Axis-Orig-Sw=true",
                VapixUrlBuilder.buildRtspRecordingUrl("127.0.0.1", 554, "root", "secret", "R1"));
        assertEquals("rtsp://127.0.0.1:554/axis-media/media.amp?recordingid=R1&pull=1",
                VapixUrlBuilder.buildRtspRecordingUrl("127.0.0.1", 554, "R1"));
        // The phone's language writes numbers in other digits; the URLs keep ASCII ones.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar"));
        try {
            assertEquals("http://127.0.0.1:8102/axis-cgi/opticssetup.cgi?autofocus=perform",
                    VapixUrlBuilder.buildSetOpticsSetupFocusVapixUrl("http", "127.0.0.1", 8102));
        } finally {
            Locale.setDefault(locale);
        }

        Camera camera = standIns.twoSources;
        String a = camera.address();
        int p = camera.port();
        assertEquals(800, ImageIO.read(new ByteArrayInputStream(get(VapixUrlBuilder.buildImageVapixUrl(
                "http", a, p, "800x600", 1), "secret"))).getWidth());
        assertEquals(704, ImageIO.read(new ByteArrayInputStream(get(VapixUrlBuilder.buildImageVapixUrl(
                "http", a, p, null, 2), "secret"))).getWidth());
        get(VapixUrlBuilder.buildUpdateParamVapixUrl("http", a, p,
                Arrays.asList("root.Image.I1.Appearance.Rotation=180", "root.Image.I1.Name=Gate")), "secret");
        assertEquals("root.Image.I1.Appearance.Rotation=180\nroot.Image.I1.Name=Gate\n", new String(get(
                VapixUrlBuilder.buildFetchParamVapixUrl("http", a, p, Arrays.asList("root.Image.I1.Appearance.Rotation",
                        "root.Image.I1.Name")), "secret")));
        get(VapixUrlBuilder.buildAdminParametersVapixUrl("http", a, p, "update", "&Network.BootProto=dhcp"), "secret");
        assertEquals("dhcp", camera.param("Network.BootProto"));
        assertTrue(new String(get(VapixUrlBuilder.buildFetchCaptureModesUrl("http", a, p), "secret"))
                .contains("niceValue=\"800x600 (4:3) 60 fps\""));
        get(VapixUrlBuilder.buildUpdatePasswordVapixUrl("http", a, p, "root", "n3w"), "secret");
        assertEquals("n3w", camera.password());
        Camera factory = standIns.factory;
        get(VapixUrlBuilder.buildSetOpticsSetupFocusVapixUrl("http", factory.address(), factory.port()), "pass");
    }

    @Test
    public void sourceSizesFromTheCameraSortTowardsTheTarget() throws Exception {
        VapixClient client = client(standIns.twoSources, "secret");
        WitParametersParser parser = new WitParametersParser(text(h -> client.fetchParametersAsync(
                WitVapixConstants.PARAM_PROPERTIES_LIST, h, new TaskCancellation())));
        List<Size> sizes = new ArrayList<>(parser.parseResolutions(1));
        assertEquals(Arrays.asList(new Size(704, 576), new Size(352, 288), new Size(176, 144)), sizes);
        sizes.addAll(parser.parseResolutions(0));
        Collections.sort(sizes, new AspectRatioPixelSizeComparator(ResolutionUtils.resolution("4:3", 120000)));
        List<String> order = new ArrayList<>();
        for (Size size : sizes) {
            order.add(size.stringRepresentation());
        }
        assertEquals(Arrays.asList("320x240", "640x480", "800x600", "1280x960", "352x288", "176x144", "704x576"), order);
    }

    @Test
    public void cancellingAbortsTheRunningStream() throws Exception {
        Camera camera = standIns.factory;
        AtomicInteger bytes = new AtomicInteger();
        AtomicReference<Object> end = new AtomicReference<>();
        AtomicReference<Object> ui = new AtomicReference<>();
        VapixResponseHandler<InputStream> reader = in -> {
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    bytes.addAndGet(n);
                }
                end.set("end of stream");
            } catch (IOException e) {
                end.set(e);
            }
        };
        TaskCancellation cancellation = new TaskCancellation();
        client(camera, "pass").fetchMjpegAsync(reader, null, v -> ui.set("done"), (code, v) -> ui.set(code),
                "320x180", 10, 30, 1, cancellation);
        assertTrue(AppHost.waitFor(() -> bytes.get() > 0, 10000));
        cancellation.cancel();
        assertTrue(AppHost.waitFor(() -> end.get() != null, 5000));
        assertTrue(end.get() instanceof IOException);
        AppHost.idleFor(100);
        assertNull(ui.get());
        AtomicInteger late = new AtomicInteger();
        cancellation.addListener(late::incrementAndGet);
        cancellation.cancel();
        assertEquals(1, late.get());

        // AbortHttpTask ends a request that another thread is reading.
        HttpGet request = new HttpGet(VapixUrlBuilder.buildMjpegVapixUrl("http", camera.address(), camera.port(),
                "320x180", 10, 30, 1));
        request.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString("root:pass".getBytes()));
        bytes.set(0);
        end.set(null);
        new Thread(() -> {
            try {
                reader.handleResponse(new DefaultHttpClient().execute(request).getEntity().getContent());
            } catch (Exception e) {
                end.set(e);
            }
        }).start();
        assertTrue(AppHost.waitFor(() -> bytes.get() > 0, 10000));
        new AbortHttpTask(request).execute();
        assertTrue(AppHost.waitFor(() -> end.get() != null, 5000));
        assertTrue(end.get() instanceof IOException);
    }
}
