package com.dortedex.wit;

import static com.dortedex.wit.enums.ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED;
import static com.dortedex.wit.enums.ApplicationEvent.CAMERA_STATUS_CHANGED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.data.Size;
import com.dortedex.stubs.Camera;
import com.dortedex.stubs.StandIns;
import com.dortedex.wit.camera.VideoSource;
import com.dortedex.wit.discover.CameraDiscoveryListener;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.discover.WitCameraDiscoverer;
import com.dortedex.wit.handlers.LoginExecutor;
import com.dortedex.wit.helpers.CellHelper;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;
import com.dortedex.wit.helpers.IntentHelper;
import com.dortedex.wit.helpers.MacAddressValidationHelper;
import com.dortedex.wit.interfaces.ApplicationEventListener;
import com.dortedex.wit.util.ListUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the camera list: discovery diff, login order, events, MAC ranges, next steps, cells. */
@RunWith(RobolectricTestRunner.class)
public class ListCamerasRulesTest {
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = AppHost.standIns();
    }

    /** Lists a device with no server at that address and port. */
    private void list(String mac, String name, String address, int port) throws IOException {
        Camera.Settings s = new Camera.Settings();
        s.mac = mac;
        s.name = name;
        s.address = address;
        s.port = port;
        s.server = false;
        standIns.gateway.add(new Camera(s));
    }

    @Test
    public void discovererReportsFoundLostAndChangedAgainstItsLastList() throws Exception {
        List<String> events = new ArrayList<>();
        WitCameraDiscoverer discoverer = new WitCameraDiscoverer();
        discoverer.addListener(new CameraDiscoveryListener() {
            public void onCameraDiscovered(DiscoveredCamera c) {
                events.add("found " + c.getSerialNumber());
            }

            public void onCameraLost(DiscoveredCamera c) {
                events.add("lost " + c.getSerialNumber());
            }

            public void onCameraNetworkChanged(DiscoveredCamera c) {
                events.add("changed " + c.getSerialNumber() + ":" + c.getPort());
            }
        });
        // A link-local address is dropped for a vendor MAC only, leaving that device no address.
        list("accc8e0a0021", "Auto-IP camera", "169.254.0.9", 8121);
        list("0200000a0022", "Auto-IP device", "169.254.0.10", 8122);
        discoverer.start();
        assertTrue(AppHost.waitFor(() -> events.size() >= 5, 5000));
        assertEquals(new HashSet<>(Arrays.asList("found accc8e0a0001", "found accc8e0a0002", "found 00408c0a0003",
                "found 0200000a0004", "found 0200000a0022")), new HashSet<>(events));

        // One leaves, one moves to another port, one is only renamed.
        events.clear();
        standIns.gateway.remove(standIns.oldDevice);
        standIns.gateway.remove(standIns.factory);
        standIns.gateway.remove(standIns.twoSources);
        list("accc8e0a0001", "Factory camera", "127.0.0.1", 8111);
        list("accc8e0a0002", "Renamed", "127.0.0.1", standIns.twoSources.port());
        discoverer.start();
        assertTrue(AppHost.waitFor(() -> events.size() >= 2, 5000));
        assertEquals(new HashSet<>(Arrays.asList("lost 00408c0a0003", "changed accc8e0a0001:8111")), new HashSet<>(events));
    }

    @Test
    public void loginTriesEachAddressInTurnWithStoredThenPassThenMasterPassword() throws Exception {
        // Answers 401 to every password, at 127.0.0.2 only: 127.0.0.1 refuses the connection.
        List<String> tried = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
        server.createContext("/", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                tried.add(new String(Base64.getDecoder().decode(auth.substring(6))));
            }
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"probe\"");
            ex.sendResponseHeaders(401, -1);
            ex.close();
        });
        server.start();
        CredentialsPrefsHelper prefs = new CredentialsPrefsHelper(AppHost.app());
        try {
            DiscoveredCamera probe = new DiscoveredCamera("Probe", Arrays.asList("127.0.0.1", "127.0.0.2"),
                    server.getAddress().getPort(), "accc8e0a0031");
            probe.save();
            prefs.setPassword(probe, "stored");
            prefs.setMasterPassword("master");
            new LoginExecutor(AppHost.app(), new TaskCancellation()).startLogin(probe);
            assertTrue(AppHost.waitFor(() -> DiscoveredCamera.get("accc8e0a0031").isStatusInvalidCredentials(), 10000));
            assertEquals(Arrays.asList("root:stored", "root:pass", "root:master"), tried);
            assertEquals("127.0.0.2", DiscoveredCamera.get("accc8e0a0031").getAcceptedAddress());
            assertNull(prefs.getPassword(probe));
        } finally {
            server.stop(0);
        }

        // The master password that opens a camera becomes its stored password.
        DiscoveredCamera camera = new DiscoveredCamera("Two", Arrays.asList("127.0.0.1"), standIns.twoSources.port(), "accc8e0a0002");
        camera.save();
        prefs.setPassword(camera, "old");
        prefs.setMasterPassword(standIns.twoSources.password());
        new LoginExecutor(AppHost.app(), new TaskCancellation()).startLogin(camera);
        assertTrue(AppHost.waitFor(() -> DiscoveredCamera.get("accc8e0a0002").isStatusConnected(), 10000));
        assertEquals(standIns.twoSources.password(), prefs.getPassword(camera));

        // A password typed for a camera with no accepted address yet (as right after a refresh)
        // reports it disconnected.
        camera.setAcceptedAddress(null);
        new LoginExecutor(AppHost.app(), new TaskCancellation()).loginToCamera(camera, "typed");
        assertTrue(DiscoveredCamera.get("accc8e0a0002").isStatusDisconnected());
    }

    @Test
    public void brokerKeepsUnheardEventsForTheNextSubscriberOnce() {
        List<Object> heard = new ArrayList<>();
        List<Object> heardToo = new ArrayList<>();
        ApplicationEventListener listener = (event, arg) -> heard.add(arg);
        ApplicationEventListener other = (event, arg) -> heardToo.add(arg);
        assertEquals(0, ApplicationEventBroker.notify(CAMERA_STATUS_CHANGED, "a"));
        ApplicationEventBroker.notify(CAMERA_STATUS_CHANGED, "b");
        ApplicationEventBroker.notify(CAMERA_LOGIN_ATTEMPT_COMPLETED, "login");
        ApplicationEventBroker.subscribe(CAMERA_STATUS_CHANGED, listener);
        ApplicationEventBroker.subscribe(CAMERA_STATUS_CHANGED, other);
        assertEquals(Arrays.asList("a", "b"), heard);
        assertEquals(2, ApplicationEventBroker.notify(CAMERA_STATUS_CHANGED, "c"));
        assertEquals(Arrays.asList("c"), heardToo);

        ApplicationEventBroker.unsubscribe(CAMERA_STATUS_CHANGED, listener);
        ApplicationEventBroker.unsubscribe(CAMERA_STATUS_CHANGED, other);
        assertFalse(ApplicationEventBroker.isSubscribing(CAMERA_STATUS_CHANGED, listener));
        assertEquals(0, ApplicationEventBroker.notify(CAMERA_STATUS_CHANGED, "d"));
        ApplicationEventBroker.clear();
        ApplicationEventBroker.subscribe(CAMERA_STATUS_CHANGED, listener);
        assertEquals(Arrays.asList("a", "b", "c"), heard);
    }

    @Test
    public void macRangesAreTheOldAndTheNewVendorPrefixes() {
        for (String mac : new String[] {"00408c0a0003", "00:40:8c:0a:00:03", "accc8e0a0001", "ac:cc:8e:0a:00:01"}) {
            assertTrue(mac, MacAddressValidationHelper.isAxisMacRange(mac));
        }
        for (String mac : new String[] {"0200000a0004", "00408c0a00", "accc8e0a00011", "0accc8e0a0001"}) {
            assertFalse(mac, MacAddressValidationHelper.isAxisMacRange(mac));
        }
        assertTrue(MacAddressValidationHelper.isNewAxisMacRange("accc8e0a0000"));
        assertFalse(MacAddressValidationHelper.isNewAxisMacRange("00408c0a0003"));
    }

    @Test
    public void nextActivityIsFirstUnfinishedStepThenSourcesVideoOrSettings() {
        Activity from = Robolectric.buildActivity(Activity.class).get();
        DiscoveredCamera camera = new DiscoveredCamera("C", Arrays.asList("127.0.0.1"), 80, "accc8e0a0041");
        camera.setCaptureFrequency("50Hz");
        VideoSource first = new VideoSource(0, "A", 0, Arrays.asList(new Size(640, 480)), null);
        VideoSource second = new VideoSource(1, "B", 0, Arrays.asList(new Size(640, 480)), null);
        Object[][] steps = {{SetPasswordWizardActivity.class, null}, {SetCaptureModeWizardActivity.class, "password"},
                {SetCaptureFrequencyWizardActivity.class, "mode"}, {DeviceSettingsActivity.class, "frequency"},
                {ListVideoSourcesActivity.class, "two sources"}, {VideoActivity.class, "second only"},
                {SetCaptureFrequencyWizardActivity.class, "new frequency"}};
        for (Object[] step : steps) {
            String change = (String) step[1];
            if ("password".equals(change)) {
                camera.setPasswordSet(true);
            } else if ("mode".equals(change)) {
                camera.setCaptureModeSet(true);
            } else if ("frequency".equals(change)) {
                camera.setCaptureFrequency(null);
            } else if ("two sources".equals(change)) {
                camera.setVideoSources(Arrays.asList(first, second));
            } else if ("second only".equals(change)) {
                camera.setVideoSources(Arrays.asList(second));
            } else if ("new frequency".equals(change)) {
                camera.setCaptureFrequency("60Hz");
            }
            camera.save();
            new IntentHelper().startNextActivityForDevice(from, "accc8e0a0041");
            Intent next = shadowOf(from).getNextStartedActivity();
            assertEquals(change, ((Class<?>) step[0]).getName(), next.getComponent().getClassName());
            assertEquals("accc8e0a0041", next.getStringExtra(DiscoveredCamera.KEY));
            if (step[0] == VideoActivity.class) {
                assertEquals(1, next.getIntExtra("videoSource", -1));
            }
        }
    }

    @Test
    public void nextListItemFollowsTheCurrentOneWithoutWrapping() {
        ListUtils<String> utils = new ListUtils<>();
        List<String> list = Arrays.asList("a", "b", "c");
        assertEquals("a", utils.getNextListItem(list, null));
        assertEquals("c", utils.getNextListItem(list, "b"));
        assertNull(utils.getNextListItem(list, "c"));
        assertNull(utils.getNextListItem(list, "x"));
        assertNull(utils.getNextListItem(new ArrayList<>(), null));
        assertNull(utils.getNextListItem(null, null));
    }

    @Test
    public void cellsSplitTheScreenWidthInTwoColumnsOrThreeInLandscape() {
        // Robolectric's screen: 320x470 px; one pixel between and around the columns, 3:4 cells.
        CellHelper cells = new CellHelper();
        assertEquals(158, cells.getCellWidth());
        assertEquals(119, cells.getCellHeight());
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(155, cells.getCellWidth());
        assertEquals(116, cells.getCellHeight());
    }
}
