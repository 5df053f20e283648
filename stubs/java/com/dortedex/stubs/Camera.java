/*
 * Stand-in for a network camera, written from the app's callers (VapixUrlBuilder, VapixClient,
 * LoginExecutor, ParametersParser, WitParametersParser and the wit.vapix updaters). It is not a
 * device: one HTTP server per camera keeps a parameter store in memory, asks for Basic
 * authentication as root and computes every answer from that store and the request.
 */
package com.dortedex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class Camera {

    /** What a camera starts with; the constructor copies it into the camera's state. */
    public static class Settings {
        /** 12 lower-case hex digits: the MAC the gateway lists and the serial number. */
        public String mac;
        /** The name the gateway lists. */
        public String name;
        public String model = "DC-100";
        public String firmware = "6.50.1";
        public String password = "pass";
        public boolean rootPwdSet;
        public boolean captureModeSet;
        public boolean captureFrequencySet;
        /** Capture mode value (one digit) to its nice value; empty: no capture mode parameter. */
        public Map<String, String> captureModes = new LinkedHashMap<>();
        public String captureMode;
        /** "50Hz" or "60Hz"; null: no capture frequency parameter. */
        public String captureFrequency = "50Hz";
        public String aspectRatio = "16:9";
        public List<Integer> rotations = Arrays.asList(0, 180);
        public boolean opticsFocus;
        public List<Source> sources = new ArrayList<>();
        public List<Recording> recordings = new ArrayList<>();
        /** Firmware without the parameter list: param.cgi answers 404. */
        public boolean oldDevice;
        /** False for a device that the gateway lists but that answers nothing here. */
        public boolean server = true;
        /** The camera answers only at this address (any 127.x.y.z reaches its server). */
        public String address = "127.0.0.1";
        /** 0: any free port. */
        public int port;
        public boolean dhcp = true;
        public String subnetMask = "255.255.255.0";
        public String router = "127.0.0.254";
    }

    /** A video source: resolutions as "WxH" or, for an analog source, names such as "4CIF". */
    public static class Source {
        public final String name;
        /** "PAL" or "NTSC" for an analog source, null for a digital one. */
        public final String videoMode;
        public final List<String> resolutions;
        public int rotation;
        public boolean autofocus = true;

        public Source(String name, String videoMode, String... resolutions) {
            this.name = name;
            this.videoMode = videoMode;
            this.resolutions = Arrays.asList(resolutions);
        }
    }

    /** A recording on the camera's disk; source counts from 1, stop is null while recording. */
    public static class Recording {
        public final String id;
        public final int source;
        public final String type;
        public final Instant start;
        public final Instant stop;

        /** type is continuous, scheduled or triggered; times are ISO-8601 instants. */
        public Recording(String id, int source, String type, String start, String stop) {
            this.id = id;
            this.source = source;
            this.type = type;
            this.start = Instant.parse(start);
            this.stop = stop == null ? null : Instant.parse(stop);
        }
    }

    private static final String CGI = "/axis-cgi/";
    private static final String BOUNDARY = "frameboundary";
    private static final List<String> YES_NO = Arrays.asList("yes", "no");
    private static final List<String> READ_ONLY = Arrays.asList("root.Properties.", "root.Brand.",
            "root.Network.eth0.", "root.Network.Routing.", "root.ImageSource.NbrOfSources");
    private static final List<String> ADDRESS_PARAMS = Arrays.asList("root.Network.IPAddress",
            "root.Network.SubnetMask", "root.Network.DefaultRouter");
    private static final Pattern IP = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /** Analog resolution names with their PAL and NTSC sizes. */
    private static final String[][] ANALOG = {{"qcif", "176x144", "176x120"},
            {"cif", "352x288", "352x240"}, {"2cif", "704x288", "704x240"}, {"2cif expanded", "704x576", "704x480"},
            {"4cif", "704x576", "704x480"}, {"d1", "720x576", "720x480"},
            {"16cif", "1408x1152", "1408x960"}};

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private final Settings settings;
    /** Full canonical names ("root.Image.I0.Name"); lookups ignore case. */
    private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Values an update may set, per parameter. */
    private final Map<String, List<String>> choices = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final boolean[] autofocus;
    private String password;
    private int port;
    private HttpServer server;
    private ExecutorService pool;

    public Camera(Settings s) {
        settings = s;
        password = s.password;
        port = s.port;
        autofocus = new boolean[s.sources.size()];
        String serial = s.mac.toUpperCase(Locale.ROOT);
        put("Brand.ProdNbr", s.model, null);
        put("Brand.ProdShortName", s.model, null);
        put("Properties.System.SerialNumber", serial, null);
        put("Properties.Firmware.Version", s.firmware, null);
        put("Properties.Image.NbrOfViews", String.valueOf(s.sources.size()), null);
        put("ImageSource.NbrOfSources", String.valueOf(s.sources.size()), null);
        put("Properties.Image.Rotation", join(s.rotations), null);
        put("Properties.ImageSource.OpticsSetup.Focus", s.opticsFocus ? "yes" : "no", null);
        put("ImageSource.I0.Sensor.AspectRatio", s.aspectRatio, null);
        if (!s.captureModes.isEmpty()) {
            put("ImageSource.I0.Sensor.CaptureMode", s.captureMode, new ArrayList<>(s.captureModes.keySet()));
        }
        if (s.captureFrequency != null) {
            put("ImageSource.I0.CaptureFrequency", s.captureFrequency, Arrays.asList("50Hz", "60Hz"));
        }
        put("System.RootPwdSet", s.rootPwdSet ? "yes" : "no", YES_NO);
        put("System.CaptureModeSet", s.captureModeSet ? "yes" : "no", YES_NO);
        put("System.CaptureFrequencySet", s.captureFrequencySet ? "yes" : "no", YES_NO);
        for (int i = 0; i < s.sources.size(); i++) {
            Source source = s.sources.get(i);
            autofocus[i] = source.autofocus;
            put("Image.I" + i + ".Enabled", "yes", YES_NO);
            put("Image.I" + i + ".Name", source.name, null);
            put("Image.I" + i + ".Appearance.Rotation", String.valueOf(source.rotation), strings(s.rotations));
            put("Properties.Image.I" + i + ".Resolution", join(source.resolutions), null);
            put("PTZ.Support.S" + (i + 1) + ".AutoFocus", "true", null);
            if (source.videoMode != null) {
                put("ImageSource.I" + i + ".Video.DetectedType", source.videoMode, null);
            }
        }
        if (!s.sources.isEmpty()) {
            put("Properties.Image.Resolution", join(s.sources.get(0).resolutions), null);
        }
        put("Network.eth0.MACAddress", serial.replaceAll("(..)(?!$)", "$1:"), null);
        put("Network.eth0.IPAddress", s.address, null);
        put("Network.eth0.SubnetMask", s.subnetMask, null);
        put("Network.Routing.DefaultRouter", s.router, null);
        put("Network.IPAddress", s.address, null);
        put("Network.SubnetMask", s.subnetMask, null);
        put("Network.DefaultRouter", s.router, null);
        put("Network.BootProto", s.dhcp ? "dhcp" : "none", Arrays.asList("dhcp", "none"));
        put("Network.Resolver.ObtainFromDHCP", s.dhcp ? "yes" : "no", YES_NO);
        put("Network.VolatileHostName.ObtainFromDHCP", s.dhcp ? "yes" : "no", YES_NO);
    }

    /** Starts the camera's server, if it has one and it is not running; binds the wildcard address. */
    public synchronized Camera start() throws IOException {
        if (server == null && settings.server) {
            server = HttpServer.create(new InetSocketAddress(port), 0);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "camera-" + settings.mac);
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.createContext("/", this::handle);
            server.start();
            port = server.getAddress().getPort();
        }
        return this;
    }

    /** Stops the server, ending open streams; the state stays, and start() binds the same port. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public String mac() {
        return settings.mac;
    }

    public String name() {
        return settings.name;
    }

    public synchronized int port() {
        return port;
    }

    /** The address the camera answers at now (Network.eth0.IPAddress). */
    public synchronized String address() {
        return params.get("root.Network.eth0.IPAddress");
    }

    public synchronized String password() {
        return password;
    }

    /** A parameter's value by name, with or without "root.", case ignored; null if absent. */
    public synchronized String param(String name) {
        return params.get(canonical(name));
    }

    private void put(String name, String value, List<String> allowed) {
        params.put("root." + name, value);
        if (allowed != null) {
            choices.put("root." + name, allowed);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // A camera that moved to another address no longer answers at the old one.
            if (!ex.getLocalAddress().getAddress().getHostAddress().equals(address())) {
                // The stub still accepts the connection and then closes it unanswered, whereas a
                // real device that moved to a new address would not accept connections at the old
                // one at all.
                ex.close();
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (settings.oldDevice && path.endsWith("/param.cgi")) {
                send(ex, 404, "text/plain", "404 Not Found\n");
                return;
            }
            if (!path.equals("/") && !authorized(ex)) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + settings.model + "\"");
                send(ex, 401, "text/plain", "401 Unauthorized\n");
                return;
            }
            switch (path) {
                case CGI + "param.cgi":
                case CGI + "admin/param.cgi":
                    param(ex, q);
                    break;
                case CGI + "admin/pwdgrp.cgi":
                    pwdgrp(ex, q);
                    break;
                case CGI + "jpg/image.cgi":
                    image(ex, q);
                    break;
                case CGI + "mjpg/video.cgi":
                    video(ex, q);
                    break;
                case CGI + "opticssetup.cgi":
                    optics(ex, q);
                    break;
                case CGI + "record/list.cgi":
                    recordings(ex, q);
                    break;
                case CGI + "com/ptz.cgi":
                    ptz(ex, q);
                    break;
                case "/":
                case "/operator/basic.shtml":
                    send(ex, 200, "text/html", "<html><head><title>" + settings.model + "</title></head><body>"
                            + settings.model + " " + param("Properties.System.SerialNumber") + "</body></html>\n");
                    break;
                default:
                    send(ex, 404, "text/plain", "404 Not Found\n");
            }
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain", "# Error: " + e.getMessage() + "\n");
        }
    }

    private boolean authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        return credentials.equals("root:" + password());
    }

    private void param(HttpExchange ex, Map<String, String> q) throws IOException {
        String action = q.getOrDefault("action", "");
        String group = q.get("group");
        if (group == null || group.isEmpty()) {
            group = "root";
        }
        StringBuilder out = new StringBuilder();
        synchronized (this) {
            if (action.equals("list")) {
                for (String g : group.split(",")) {
                    g = g.trim();
                    // A single parameter is answered under the name it was asked by.
                    if (!g.contains("*") && params.containsKey(canonical(g))) {
                        out.append(g).append('=').append(params.get(canonical(g))).append('\n');
                        continue;
                    }
                    List<String> names = matching(g);
                    if (names.isEmpty()) {
                        out.append("# Error: Error -1 getting param in group '").append(g).append("'\n");
                    }
                    for (String name : names) {
                        out.append(name).append('=').append(params.get(name)).append('\n');
                    }
                }
            } else if (action.equals("update")) {
                update(q);
                out.append("OK\n");
            } else if (action.equals("listdefinitions")) {
                definitions(group, out);
            } else {
                throw new IllegalArgumentException("Unknown action '" + action + "'");
            }
        }
        send(ex, 200, action.equals("listdefinitions") ? "text/xml" : "text/plain", out.toString());
    }

    /** Names whose canonical form matches the group; '*' stands for one name part. */
    private List<String> matching(String group) {
        StringBuilder regex = new StringBuilder();
        for (String part : canonical(group).split("\\.")) {
            regex.append(regex.length() == 0 ? "" : "\\.").append(part.equals("*") ? "[^.]+" : Pattern.quote(part));
        }
        Pattern pattern = Pattern.compile(regex + "(\\..+)?", Pattern.CASE_INSENSITIVE);
        List<String> names = new ArrayList<>();
        for (String name : params.keySet()) {
            if (pattern.matcher(name).matches()) {
                names.add(name);
            }
        }
        return names;
    }

    /** Checks every assignment first, then sets them all and applies the network settings. */
    private void update(Map<String, String> q) {
        Map<String, String> changes = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            String name = canonical(e.getKey());
            String value = e.getValue();
            if (e.getKey().equals("action") || e.getKey().equals("group")) {
                continue;
            }
            List<String> allowed = choices.get(name);
            boolean readOnly = READ_ONLY.stream().anyMatch(p -> name.regionMatches(true, 0, p, 0, p.length()));
            boolean badAddress = ADDRESS_PARAMS.stream().anyMatch(name::equalsIgnoreCase) && !IP.matcher(value).matches();
            if (!params.containsKey(name) || readOnly || badAddress || (allowed != null && !allowed.contains(value))) {
                throw new IllegalArgumentException("Error setting '" + e.getKey() + "' to '" + value + "'!");
            }
            changes.put(name, value);
        }
        if (changes.isEmpty()) {
            throw new IllegalArgumentException("No parameters to update");
        }
        params.putAll(changes);
        // A static configuration takes effect at once; under DHCP the current lease stays.
        if (params.get("root.Network.BootProto").equals("none")) {
            params.put("root.Network.eth0.IPAddress", params.get("root.Network.IPAddress"));
            params.put("root.Network.eth0.SubnetMask", params.get("root.Network.SubnetMask"));
            params.put("root.Network.Routing.DefaultRouter", params.get("root.Network.DefaultRouter"));
        }
    }

    private void definitions(String group, StringBuilder out) {
        List<String> names = matching(group);
        if (names.isEmpty()) {
            throw new IllegalArgumentException("Error -1 getting definitions in group '" + group + "'");
        }
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<parameterDefinitions version=\"1.0\">\n")
                .append(" <model>").append(xml(settings.model)).append("</model>\n")
                .append(" <firmwareVersion>").append(xml(settings.firmware)).append("</firmwareVersion>\n");
        for (String name : names) {
            out.append(" <parameter name=\"").append(xml(name)).append("\" value=\"").append(xml(params.get(name)))
                    .append("\">\n  <type>");
            List<String> allowed = choices.get(name);
            if (allowed == null) {
                out.append("<string/>");
            } else {
                out.append("<enum>\n");
                for (String value : allowed) {
                    String nice = name.equalsIgnoreCase("root.ImageSource.I0.Sensor.CaptureMode")
                            ? settings.captureModes.get(value) : value;
                    out.append("   <entry value=\"").append(xml(value)).append("\" niceValue=\"").append(xml(nice)).append("\"/>\n");
                }
                out.append("  </enum>");
            }
            out.append("</type>\n </parameter>\n");
        }
        out.append("</parameterDefinitions>\n");
    }

    private void pwdgrp(HttpExchange ex, Map<String, String> q) throws IOException {
        String pwd = q.get("pwd");
        if (!"update".equals(q.get("action")) || !"root".equals(q.get("user")) || pwd == null || pwd.isEmpty()) {
            throw new IllegalArgumentException("Error: cannot update account '" + q.get("user") + "'");
        }
        synchronized (this) {
            password = pwd;
            params.put("root.System.RootPwdSet", "yes");
        }
        send(ex, 200, "text/plain", "Modified account root.\n");
    }

    /** The source index (from 0) for the one-based camera argument. */
    private int source(Map<String, String> q) {
        String camera = q.getOrDefault("camera", "1");
        int index = camera.matches("\\d{1,3}") ? Integer.parseInt(camera) - 1 : -1;
        if (index < 0 || index >= settings.sources.size()) {
            throw new IllegalArgumentException("Invalid camera " + camera);
        }
        return index;
    }

    /** Width and height of a resolution the source supports; "WxH" or an analog name is asked. */
    private int[] size(int source, String asked) {
        Source s = settings.sources.get(source);
        String wanted = pixels(s, asked == null ? s.resolutions.get(0) : asked);
        for (String resolution : s.resolutions) {
            if (pixels(s, resolution).equalsIgnoreCase(wanted)) {
                String[] wh = wanted.toLowerCase(Locale.ROOT).split("x");
                return new int[] {Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
            }
        }
        throw new IllegalArgumentException("Unsupported resolution " + asked);
    }

    private static String pixels(Source s, String resolution) {
        for (String[] analog : ANALOG) {
            if (analog[0].equalsIgnoreCase(resolution) && s.videoMode != null) {
                return "NTSC".equalsIgnoreCase(s.videoMode) ? analog[2] : analog[1];
            }
        }
        return resolution;
    }

    private static int quality(Map<String, String> q) {
        String compression = q.getOrDefault("compression", "30");
        if (!compression.matches("\\d{1,3}") || Integer.parseInt(compression) > 100) {
            throw new IllegalArgumentException("Invalid compression " + compression);
        }
        return Integer.parseInt(compression);
    }

    private void image(HttpExchange ex, Map<String, String> q) throws IOException {
        int source = source(q);
        int[] size = size(source, q.get("resolution"));
        byte[] jpeg = render(source, size[0], size[1], quality(q), null);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, jpeg.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(jpeg);
        }
    }

    /** Frames at the asked rate (at most 30 a second) until the client or stop() ends it. */
    private void video(HttpExchange ex, Map<String, String> q) throws IOException {
        int source = source(q);
        int[] size = size(source, q.get("resolution"));
        int compression = quality(q);
        String fpsArg = q.getOrDefault("fps", "30");
        int fps = fpsArg.matches("\\d{1,2}") ? Math.max(1, Math.min(30, Integer.parseInt(fpsArg))) : 30;
        String at = address();
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (long frame = 1; at.equals(address()); frame++) {
                String stamp = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS")) + " #" + frame;
                byte[] jpeg = render(source, size[0], size[1], compression, stamp);
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                        + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(1000 / fps);
            }
        } catch (IOException | InterruptedException closed) {
            // The client went away or the camera stopped.
        }
    }

    private void optics(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!settings.opticsFocus) {
            send(ex, 404, "text/plain", "404 Not Found\n");
        } else if (!"perform".equals(q.get("autofocus"))) {
            throw new IllegalArgumentException("Invalid autofocus " + q.get("autofocus"));
        } else {
            send(ex, 200, "text/plain", "OK\n");
        }
    }

    private void ptz(HttpExchange ex, Map<String, String> q) throws IOException {
        int source = source(q);
        StringBuilder out = new StringBuilder();
        synchronized (this) {
            if ("position".equals(q.get("query"))) {
                out.append("pan=0.0000\ntilt=0.0000\nzoom=1\niris=1000\nautofocus=")
                        .append(autofocus[source] ? "on" : "off").append('\n');
            } else if ("on".equals(q.get("autofocus")) || "off".equals(q.get("autofocus"))) {
                autofocus[source] = "on".equals(q.get("autofocus"));
            } else {
                throw new IllegalArgumentException("Unsupported PTZ request");
            }
        }
        send(ex, 200, "text/plain", out.toString());
    }

    private void recordings(HttpExchange ex, Map<String, String> q) throws IOException {
        Instant from = q.get("starttime") == null ? Instant.MIN : instant(q.get("starttime"));
        Instant to = q.get("stoptime") == null ? Instant.MAX : instant(q.get("stoptime"));
        String id = q.get("recordingid");
        String source = q.get("source");
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (Recording r : settings.recordings) {
            boolean inTime = r.start.isBefore(to) && (r.stop == null || r.stop.isAfter(from));
            if (id != null ? !r.id.equals(id) : !inTime || (source != null && !source.equals(String.valueOf(r.source)))) {
                continue;
            }
            count++;
            String stop = r.stop == null ? "" : r.stop.toString();
            String event = r.type.equals("triggered") ? "motion" : r.type.equals("scheduled") ? "schedule" : "continuous";
            int[] size = size(r.source - 1, null);
            list.append("  <recording diskid=\"SD_DISK\" recordingid=\"").append(xml(r.id))
                    .append("\" starttime=\"").append(r.start).append("\" starttimelocal=\"").append(r.start)
                    .append("\" stoptime=\"").append(stop).append("\" stoptimelocal=\"").append(stop)
                    .append("\" recordingtype=\"").append(r.type).append("\" eventid=\"").append(event)
                    .append("\" eventtrigger=\"").append(event).append("\" recordingstatus=\"")
                    .append(r.stop == null || r.stop.isAfter(Instant.now()) ? "recording" : "completed")
                    .append("\" source=\"").append(r.source).append("\" locked=\"No\">\n")
                    .append("   <video mimetype=\"video/x-h264\" width=\"").append(size[0]).append("\" height=\"")
                    .append(size[1]).append("\" framerate=\"30:1\" resolution=\"").append(size[0]).append('x')
                    .append(size[1]).append("\"/>\n  </recording>\n");
        }
        send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<root xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"list1.xsd\">\n"
                + " <recordings totalnumberofrecordings=\"" + settings.recordings.size() + "\" numberofrecordings=\""
                + count + "\">\n" + list + " </recordings>\n</root>\n");
    }

    private static Instant instant(String time) {
        try {
            return Instant.parse(time);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid time " + time);
        }
    }

    /** A JPEG of the source's name and current rotation, drawn turned by that rotation. */
    private byte[] render(int source, int width, int height, int compression, String stamp) throws IOException {
        // Unlike a real camera, whose frames come from its sensor, each frame here is drawn. It
        // has a fill colour from the source name's hash, and for video a gray bar moving every 40
        // ms and a time stamp with the frame number. Last come the name and angle, turned by the
        // stored rotation.
        String name = param("Image.I" + source + ".Name");
        int rotation = Integer.parseInt(param("Image.I" + source + ".Appearance.Rotation"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.35f));
        g.fillRect(0, 0, width, height);
        if (stamp != null) {
            long tick = System.currentTimeMillis() / 40;
            g.setColor(Color.GRAY);
            g.fillRect((int) (tick % Math.max(1, width)), height - height / 10, width / 10 + 1, height / 10);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, Math.min(width, height) / 16)));
            g.drawString(stamp, 4, g.getFontMetrics().getAscent() + 2);
        }
        g.rotate(Math.toRadians(rotation), width / 2.0, height / 2.0);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(width, height) / 9)));
        FontMetrics metrics = g.getFontMetrics();
        String[] lines = {name, rotation + "\u00b0"};
        int y = height / 2 - metrics.getHeight() * lines.length / 2 + metrics.getAscent();
        for (String line : lines) {
            g.drawString(line, (width - metrics.stringWidth(line)) / 2, y);
            y += metrics.getHeight();
        }
        g.dispose();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(Math.max(0.05f, 1 - compression / 100f));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The arguments in their order, decoded as a CGI decodes them (%XX, and + for a space). */
    private static Map<String, String> query(String raw) {
        Map<String, String> args = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    args.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return args;
    }

    /** "root." and the name without any leading "root." (in any case). */
    private static String canonical(String name) {
        name = name.trim();
        return "root." + (name.regionMatches(true, 0, "root.", 0, 5) ? name.substring(5)
                : name.equalsIgnoreCase("root") ? "" : name);
    }

    private static String join(List<?> values) {
        StringBuilder out = new StringBuilder();
        for (Object value : values) {
            out.append(out.length() == 0 ? "" : ",").append(value);
        }
        return out.toString();
    }

    private static List<String> strings(List<Integer> values) {
        List<String> out = new ArrayList<>();
        for (Integer value : values) {
            out.add(String.valueOf(value));
        }
        return out;
    }

    private static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
