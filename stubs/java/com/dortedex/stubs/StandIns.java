/*
 * Starts the stand-ins of stubs/ (the setup gateway and the default set of network cameras), for
 * the tests and the start in the same JVM, or alone through main. Run with
 * -Djdk.net.hosts.file=stubs/hosts so that gateway.example reaches the gateway stand-in.
 */
package com.dortedex.stubs;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class StandIns {

    /** The default set that startDefault made last, also the cameras a test took off the gateway. */
    private static StandIns current;

    public final Gateway gateway;
    /** Factory settings: password "pass", nothing set yet; for the setup wizard. */
    public final Camera factory;
    /** Two sources (one analog), everything set, a password that is not "pass", recordings. */
    public final Camera twoSources;
    /** Old firmware (MAC 00408c...): param.cgi answers 404. */
    public final Camera oldDevice;
    /** A device outside the vendor MAC ranges: listed, with no server. */
    public final Camera foreign;

    private StandIns(Gateway gateway) throws IOException {
        this.gateway = gateway;

        Camera.Settings s = new Camera.Settings();
        s.mac = "accc8e0a0001";
        s.name = "Factory camera";
        s.model = "DC-100";
        s.port = 8101;
        s.captureModes.put("0", "1920x1080 (16:9) 30 fps");
        s.captureModes.put("1", "1280x960 (4:3) 30 fps");
        s.captureModes.put("2", "2592x1944 (4:3) 12 fps");
        s.captureMode = "0";
        s.captureFrequency = "50Hz";
        s.rotations = Arrays.asList(0, 90, 180, 270);
        s.opticsFocus = true;
        s.sources.add(new Camera.Source("Lobby", null, "1920x1080", "1280x720", "800x450", "640x360", "320x180"));
        factory = new Camera(s);

        s = new Camera.Settings();
        s.mac = "accc8e0a0002";
        s.name = "Two-source camera";
        s.model = "DC-220";
        s.port = 8102;
        s.password = "secret";
        s.rootPwdSet = true;
        s.captureModeSet = true;
        s.captureFrequencySet = true;
        s.captureModes.put("0", "1280x960 (4:3) 30 fps");
        s.captureModes.put("1", "800x600 (4:3) 60 fps");
        s.captureMode = "1";
        s.captureFrequency = "60Hz";
        s.aspectRatio = "4:3";
        s.dhcp = false;
        s.sources.add(new Camera.Source("Entrance", null, "1280x960", "800x600", "640x480", "320x240"));
        s.sources.add(new Camera.Source("Parking", "PAL", "4CIF", "CIF", "QCIF"));
        s.recordings.add(new Camera.Recording("20240501_080000_0001", 1, "continuous",
                "2024-05-01T08:00:00Z", "2024-05-01T09:00:00Z"));
        s.recordings.add(new Camera.Recording("20240501_083000_0002", 2, "triggered",
                "2024-05-01T08:30:00Z", "2024-05-01T08:31:00Z"));
        s.recordings.add(new Camera.Recording("20240502_120000_0003", 1, "scheduled",
                "2024-05-02T12:00:00Z", null));
        twoSources = new Camera(s);

        s = new Camera.Settings();
        s.mac = "00408c0a0003";
        s.name = "Old camera";
        s.model = "DC-10";
        s.firmware = "4.40";
        s.port = 8103;
        s.oldDevice = true;
        s.sources.add(new Camera.Source("Old camera", null, "640x480", "320x240"));
        oldDevice = new Camera(s);

        s = new Camera.Settings();
        s.mac = "0200000a0004";
        s.name = "Other device";
        s.port = 8104;
        s.server = false;
        foreign = new Camera(s);

        for (Camera camera : all()) {
            gateway.add(camera);
        }
    }

    public List<Camera> all() {
        return Arrays.asList(factory, twoSources, oldDevice, foreign);
    }

    /**
     * Starts the gateway if needed, takes every camera off it and stops them, then starts and
     * lists a fresh default set, so each call begins from the same state.
     */
    public static synchronized StandIns startDefault() throws IOException {
        Gateway gateway = Gateway.start();
        List<Camera> cameras = gateway.cameras();
        if (current != null) {
            cameras.addAll(current.all());
        }
        for (Camera camera : cameras) {
            gateway.remove(camera);
            camera.stop();
        }
        current = new StandIns(gateway);
        return current;
    }

    public static void main(String[] args) throws Exception {
        StandIns standIns = startDefault();
        System.out.println("gateway " + Gateway.HOST + " at " + standIns.gateway.address()
                + ", MAC " + standIns.gateway.mac());
        for (Camera camera : standIns.all()) {
            System.out.println("camera " + camera.mac() + " \"" + camera.name() + "\" at " + camera.address() + ":"
                    + camera.port() + (camera == standIns.foreign ? " (no server)" : ", root password " + camera.password()));
        }
        Thread.currentThread().join();
    }
}
