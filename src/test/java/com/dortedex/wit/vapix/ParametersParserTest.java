/*
 * Feeds fixed parameter-list answers to ParametersParser and WitParametersParser and checks what
 * each parse method returns. The answers include repeated keys, unparseable values, absent keys
 * and error lines. The last test round-trips lists through StringSeparationUtils' join and split.
 */
package com.dortedex.wit.vapix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.data.PtzParameters;
import com.dortedex.lib.data.Size;
import com.dortedex.lib.util.StringSeparationUtils;
import com.dortedex.lib.vapix.ParametersParser;
import com.dortedex.wit.camera.NetworkSettings;
import com.dortedex.wit.camera.VideoSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers' rules under the key forms the app asks for, and the stored lists' round trip. */
@RunWith(RobolectricTestRunner.class)
public class ParametersParserTest {
    /**
     * Four views are declared but one source. View 1 is disabled; view 10 has its own resolutions,
     * NTSC mode and rotation; "I" has no number. The last line is the error form the stubs' Camera
     * sends for a group it does not know.
     */
    private static final String SOURCES = "Properties.Image.NbrOfViews=4\nImageSource.NbrOfSources=1\n"
            + "root.Image.I0.Name=Front\nroot.Image.I0.Enabled=yes\nroot.Image.I1.Name=Off\nroot.Image.I1.Enabled=no\n"
            + "root.Image.I10.Name=Back\nroot.Image.I.Name=None\nProperties.Image.Resolution=640x480,320x240\n"
            + "root.Properties.Image.I10.Resolution=4CIF,CIF\nroot.ImageSource.I10.Video.DetectedType=NTSC\n"
            + "root.Image.I10.Appearance.Rotation=180\n# Error: Error -1 getting param in group 'x'\n";

    private static int count(String firmware, String more) {
        // Firmware and any extra lines come after SOURCES, so a key repeated in more follows the
        // one in SOURCES.
        return new ParametersParser(SOURCES + "Properties.Firmware.Version=" + firmware + "\n" + more)
                .parseNumberOfVideoSources();
    }

    @Test
    public void sourceCountFollowsFirmwareAndViews() {
        // At 5.40 the count is NbrOfSources (1) unless a CameraTiltOrientation line is present; at
        // 5.50 it is NbrOfViews (4). At 4.40 the appended NbrOfSources=2 beats the earlier 1, so
        // the later line of a repeated key is the one read.
        assertEquals(1, count("5.40", ""));
        assertEquals(4, count("5.40", "ImageSource.I0.CameraTiltOrientation=0\n"));
        assertEquals(4, count("5.50", ""));
        assertEquals(2, count("4.40", "ImageSource.NbrOfSources=2\n"));
    }

    @Test
    public void enabledNamedViewsBecomeVideoSources() {
        List<VideoSource> sources = new WitParametersParser(SOURCES + "Properties.Firmware.Version=6.50\n")
                .parseVideoSources();
        // Only Front and Back: view 1 is disabled and "I" has no number, while Back counts though
        // it has no Enabled line.
        assertEquals(2, sources.size());
        VideoSource front = sources.get(0);
        assertEquals("Front", front.getName());
        // With no rotation line for view 0 the angle is 0.
        assertEquals(0, front.getCurrentRotationAngle());
        // Without resolutions of its own, view 0 takes Properties.Image.Resolution.
        assertEquals(Arrays.asList(new Size(640, 480), new Size(320, 240)), front.getResolutions());
        VideoSource back = sources.get(1);
        assertEquals(10, back.getVideoSourceNumber());
        assertEquals(180, back.getCurrentRotationAngle());
        assertEquals("NTSC", back.getVideoMode());
        // The analog names 4CIF and CIF become NTSC sizes because view 10 detected NTSC.
        assertEquals(Arrays.asList(new Size(704, 480), new Size(352, 240)), back.getResolutions());

        // An unparseable source count gives null, not an empty list.
        assertNull(new WitParametersParser(SOURCES.replace("NbrOfSources=1", "NbrOfSources=x")
                + "Properties.Firmware.Version=6.50\n").parseVideoSources());
        // Zero views and sources give an empty list even though a named view is present.
        assertEquals(Collections.emptyList(), new WitParametersParser("Properties.Image.NbrOfViews=0\n"
                + "ImageSource.NbrOfSources=0\nProperties.Firmware.Version=6.50\nroot.Image.I0.Name=A\n")
                .parseVideoSources());
    }

    @Test
    public void loginValuesAreReadUnderTheAskedKeys() {
        // The keys mix lower case, mixed case and the "root." prefix.
        String answer = "properties.system.serialnumber=ACCC8E0A0002\nbrand.prodnbr=DC-220\n"
                + "Properties.Firmware.Version=6.50.1\nproperties.imagesource.opticssetup.focus=yes\n"
                + "Properties.Image.Rotation=0,90,x,180\nroot.ImageSource.I0.CaptureFrequency=60Hz\n"
                + "root.ImageSource.I0.Sensor.AspectRatio=4:3\nroot.ImageSource.I0.Sensor.CaptureMode=1\n"
                + "root.System.CaptureFrequencySet=no\nroot.System.RootPwdSet=yes\n"
                + "Network.BootProto=dhcp\nNetwork.Resolver.ObtainFromDHCP=yes\n"
                + "Network.VolatileHostName.ObtainFromDHCP=yes\nNetwork.eth0.IPAddress=127.0.0.1\n"
                + "Network.eth0.SubnetMask=255.255.255.0\nNetwork.Routing.DefaultRouter=127.0.0.254\n"
                + "Network.IPAddress=10.0.0.9\nNetwork.DefaultRouter=10.0.0.1\n";
        WitParametersParser parser = new WitParametersParser(answer);
        assertEquals("ACCC8E0A0002", parser.parseSerialNumber());
        assertEquals("DC-220", parser.parseModelName());
        assertEquals("6.50.1", parser.parseFirmwareVersion());
        assertTrue(parser.parseOpticsSetupFocusSupported());
        // The list stops at the first entry that is not a number, so the 180 after "x" is lost.
        assertEquals(Arrays.asList(0, 90), parser.parseSupportedImageRotationAngles());
        assertEquals("60Hz", parser.parseCaptureFrequency());
        assertEquals("4:3", parser.parseSensorAspectRatio());
        assertEquals("1", parser.parseSensorCaptureMode());
        assertFalse(parser.parseCaptureFrequencySet());
        assertTrue(parser.parseRootPasswordSet());
        // The answer has no CaptureModeSet line, yet the result is true.
        assertTrue(parser.parseCaptureModeSet());
        assertEquals(new NetworkSettings(true, "127.0.0.1", "255.255.255.0", "127.0.0.254"),
                parser.parseNetworkSettings());
        // Turning only Resolver.ObtainFromDHCP to no makes DHCP false, although BootProto stays
        // dhcp.
        assertFalse(new WitParametersParser(answer.replace("Resolver.ObtainFromDHCP=yes", "Resolver.ObtainFromDHCP=no"))
                .parseNetworkSettings().isUsingDhcp());
    }

    @Test
    public void ptzValuesAndAutoFocusSupport() {
        ParametersParser parser = new ParametersParser("pan=12.5\ntilt=-3\nzoom=x\niris=1000\nautofocus=OFF\n"
                + "root.PTZ.Support.S1.AutoFocus=true\nroot.Image.I0.Appearance.Rotation=x\n");
        // zoom=x reads as 0 and autofocus=OFF as false.
        assertEquals(new PtzParameters(12.5, -3, 0, 1000, false), parser.parsePtzParameters());
        // Absent pan, tilt and iris read as 0, and lower-case on reads as true.
        assertEquals(new PtzParameters(0, 0, 1, 0, true), new ParametersParser("zoom=1\nautofocus=on\n").parsePtzParameters());
        // Support keys count from S1, so source 0 reads S1.AutoFocus; with no S2 line, source 1
        // reads false.
        assertTrue(parser.parseAutoFocusSupport(0));
        assertFalse(parser.parseAutoFocusSupport(1));
        // An unparseable rotation reads as 0.
        assertEquals(0, parser.parseImageRotationAngle(0));
    }

    @Test
    public void joinedListsSplitBack() {
        List<String> addresses = Arrays.asList("127.0.0.1", "10.0.0.2");
        assertEquals(addresses, StringSeparationUtils.split(StringSeparationUtils.join(addresses)));
        // joinObjects calls the named method on each element, and the integers join as "0,90".
        assertEquals("0,90", StringSeparationUtils.joinObjects(Arrays.asList(0, 90), "toString"));
        String sizes = StringSeparationUtils.joinObjects(Arrays.asList(new Size(640, 480), new Size(4, 3)),
                "stringRepresentation");
        assertEquals(Arrays.asList("640x480", "4x3"), StringSeparationUtils.split(sizes));
        // An empty list comes back from the round trip empty, and null comes back as null.
        assertEquals(Collections.emptyList(), StringSeparationUtils.split(StringSeparationUtils.join(
                Collections.<String>emptyList())));
        assertNull(StringSeparationUtils.split(StringSeparationUtils.join(null)));
    }
}
