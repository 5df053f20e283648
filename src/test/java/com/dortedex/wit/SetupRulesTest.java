package com.dortedex.wit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.ui.radiogroup.RadioButtonData;
import com.dortedex.stubs.StandIns;
import com.dortedex.wit.camera.NetworkSettings;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.CaptureFrequencyHelper;
import com.dortedex.wit.helpers.CaptureModeHelper;
import com.dortedex.wit.helpers.DeviceSettingsAdapterHelper;
import com.dortedex.wit.helpers.UpdatePasswordHelper;
import com.dortedex.wit.objects.CaptureMode;
import com.dortedex.wit.settings.DeviceSettingsAdapter;
import com.dortedex.wit.settings.DeviceSettingsAdapterItem;
import com.dortedex.wit.vapix.VapixCaptureFrequencyUpdater;
import com.dortedex.wit.vapix.VapixCaptureModeUpdater;
import com.dortedex.wit.vapix.VapixCaptureModesFetcher;
import com.dortedex.wit.vapix.VapixCaptureModesParser;
import com.dortedex.wit.vapix.VapixPasswordUpdater;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the setup wizard and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SetupRulesTest {
    /**
     * Serial under which camera() stores the factory camera; every helper below gets this same
     * value to find it.
     */
    private static final String ID = "accc8e0a0001";
    private StandIns standIns;
    private Context app;

    @Before
    public void setUp() throws Exception {
        standIns = AppHost.standIns();
        app = AppHost.app();
    }

    /** A stored camera at the factory stand-in, nothing set up, no sources. */
    private DiscoveredCamera camera() {
        DiscoveredCamera camera = new DiscoveredCamera("Factory camera", new ArrayList<>(List.of("127.0.0.1")), 8101, ID);
        camera.setAcceptedAddress("127.0.0.1");
        camera.setNetworkSettings(new NetworkSettings(true, "127.0.0.1", "255.255.255.0", "127.0.0.254"));
        // Stored so that the helpers, which take only the serial, can read the camera back.
        camera.save();
        return camera;
    }

    @Test
    public void passwordChecksReportEachError() {
        UpdatePasswordHelper helper = new UpdatePasswordHelper(ID, app, null);
        // 65 characters, one more than the longest accepted length; the 64-character substring
        // passes below.
        String tooLong = "x".repeat(65);
        // "abcd" and "abce" are both valid on their own, so only the mismatch can be reported.
        assertEquals(app.getString(R.string.error_password_mismatch), helper.getPasswordErrorMessage("abcd", "abce"));
        assertEquals(app.getString(R.string.error_password_mismatch), helper.getPasswordErrorMessage("\u00e4", "ab"));
        assertEquals(String.format(app.getString(R.string.error_password_invalid_character), 228),
                helper.getPasswordErrorMessage("ab\u00e4", "ab\u00e4"));
        // A tab (code 9) is refused as well, even as the first character.
        assertEquals(String.format(app.getString(R.string.error_password_invalid_character), 9),
                helper.getPasswordErrorMessage("\tb", "\tb"));
        // Four characters is the minimum: "abc" fails while " ~ab" passes below, and the empty
        // password gets the same too-short message.
        assertEquals(app.getString(R.string.error_password_too_short), helper.getPasswordErrorMessage("abc", "abc"));
        assertEquals(app.getString(R.string.error_password_too_short), helper.getPasswordErrorMessage("", ""));
        assertEquals(app.getString(R.string.error_password_too_long), helper.getPasswordErrorMessage(tooLong, tooLong));
        assertFalse(helper.isPasswordValid("abc", "abc"));
        // Space and tilde count as accepted characters.
        assertTrue(helper.isPasswordValid(" ~ab", " ~ab"));
        // 64 characters, the upper bound, are accepted.
        assertTrue(helper.isPasswordValid(tooLong.substring(1), tooLong.substring(1)));
    }

    @Test
    public void captureModesParserTakesEachEntryInOrder() {
        // One parameter with three enum entries; the middle entry has no niceValue.
        String xml = "<parameter name=\"root.ImageSource.I0.Sensor.CaptureMode\" value=\"1\">\n <type><enum>\n"
                + "   <entry value=\"0\" niceValue=\"1920x1080 (16:9) 30 fps\"/>\n   <entry value=\"x\"/>\n"
                + "   <entry value=\"2\" niceValue=\"2592x1944 (4:3) 12 fps\"/>\n  </enum></type>\n</parameter>\n";
        List<CaptureMode> modes = new VapixCaptureModesParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The entry without niceValue is dropped, and the rest keep document order: "0" then "2".
        assertEquals(2, modes.size());
        assertEquals("0", modes.get(0).getIdentifier());
        assertEquals("1920x1080 (16:9) 30 fps", modes.get(0).getText());
        assertEquals("2", modes.get(1).getIdentifier());
        assertEquals("2592x1944 (4:3) 12 fps", modes.get(1).getText());
        // An empty stream gives an empty list rather than null or an exception.
        assertTrue(new VapixCaptureModesParser().parse(new ByteArrayInputStream(new byte[0])).isEmpty());
    }

    @Test
    public void radioChoicesMarkTheCamerasCurrentValue() {
        DiscoveredCamera camera = camera();
        // The stored mode "2" and frequency "60Hz" should decide which buttons start selected.
        camera.setCaptureMode("2");
        camera.setCaptureFrequency("60Hz");
        // Saved again so that the helpers, which read the camera by serial, see the new values.
        camera.save();
        List<RadioButtonData> modes = new CaptureModeHelper(app, ID, null, null).createCaptureModeButtons(
                List.of(new CaptureMode("0", "A"), new CaptureMode("2", "B")));
        assertFalse(modes.get(0).isSelected());
        // Selection follows the identifier, not the position: the camera's "2" marks the second
        // entry.
        assertTrue(modes.get(1).isSelected());
        assertEquals("B", modes.get(1).getText());
        assertEquals("2", modes.get(1).getValue());
        // No list is passed for frequencies; the helper supplies 50Hz first and 60Hz second.
        List<RadioButtonData> hz = new CaptureFrequencyHelper(app, ID, null).createCaptureFrequencyButtons();
        assertEquals("50Hz", hz.get(0).getValue());
        assertEquals("60Hz", hz.get(1).getValue());
        assertFalse(hz.get(0).isSelected());
        assertTrue(hz.get(1).isSelected());
    }

    @Test
    public void settingsListShowsCaptureRowsOnlyWhenTheCameraHasThem() {
        camera();
        DeviceSettingsAdapterHelper helper = new DeviceSettingsAdapterHelper(app, ID);
        // For a camera with no capture settings and no video sources, the adapter is expected to
        // hold three groups.
        DeviceSettingsAdapter adapter = helper.createDeviceSettingsAdapter();
        assertEquals(3, adapter.getGroupCount());
        // The first group has two rows, and the second of them is the password row.
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(DeviceSettingsAdapterItem.Type.PASSWORD, ((DeviceSettingsAdapterItem) adapter.getChild(0, 1)).getType());
        assertTrue(adapter.isChildSelectable(0, 0));
        // Of the three first rows, only the one in the second group is not selectable.
        assertFalse(adapter.isChildSelectable(1, 0));
        assertTrue(adapter.isChildSelectable(2, 0));
        // For this camera, the first row of the third group carries a null value.
        assertNull(((DeviceSettingsAdapterItem) adapter.getChild(2, 0)).getValue());
    }

    private String wizardButton() {
        // Each call builds a fresh wizard for the serial in the "discoveredCamera" extra, so it
        // reflects the flags stored at that moment.
        Activity wizard = Robolectric.buildActivity(SetPasswordWizardActivity.class,
                new Intent(app, SetPasswordWizardActivity.class).putExtra("discoveredCamera", ID)).setup().get();
        return ((Button) wizard.findViewById(R.id.setup_wizard_ok_button)).getText().toString();
    }

    @Test
    public void wizardButtonReadsFinishOnlyWhenBothCaptureSettingsAreDone() {
        DiscoveredCamera camera = camera();
        // With only the capture-mode step marked done, the OK button still reads Next.
        camera.setCaptureModeSet(true);
        camera.save();
        assertEquals(app.getString(R.string.app_next), wizardButton());
        // Once the frequency step is marked done too, a newly built wizard reads Finish.
        camera.setCaptureFrequencySet(true);
        camera.save();
        assertEquals(app.getString(R.string.app_finish), wizardButton());
    }

    @Test
    public void updatersReportTheCamerasRefusal() throws Exception {
        DiscoveredCamera camera = camera();
        // Synchronized so that callbacks delivered off the test thread and the polling size check
        // below can share the list.
        List<String> failed = Collections.synchronizedList(new ArrayList<>());
        Listener listener = new Listener(failed);
        // "70Hz" is neither of the two frequencies the helper offers, and the mode "7" is not
        // among the listed modes.
        new VapixCaptureFrequencyUpdater(camera, "root", "pass", new TaskCancellation(), listener, "70Hz").execute();
        new VapixCaptureModeUpdater(camera, "root", "pass", new TaskCancellation(), listener, "7").execute();
        // The password change and the mode fetch give "wrong" as the current password instead of
        // "pass".
        new VapixPasswordUpdater(camera, "root", "wrong", "n3wpass", new TaskCancellation(), listener).execute();
        new VapixCaptureModesFetcher(camera, "root", "wrong", new TaskCancellation(), listener).execute();
        // Each request must report exactly one outcome. A success would add an " ok" entry, and
        // containsAll would then miss that request's failure name.
        assertTrue(AppHost.waitFor(() -> failed.size() == 4, 20000));
        assertTrue(failed.containsAll(List.of("frequency", "mode", "password", "modes")));
        assertEquals("pass", standIns.factory.password());
        assertEquals("50Hz", standIns.factory.param("ImageSource.I0.CaptureFrequency"));
    }

    /**
     * One listener for all four request types records each callback as a string. Failures use the
     * bare name, and successes add an " ok" suffix, so the two can be told apart.
     */
    private static class Listener implements VapixCaptureFrequencyUpdater.UpdateCaptureFrequencyListener,
            VapixCaptureModeUpdater.UpdateCaptureModeListener, VapixPasswordUpdater.UpdatePasswordListener,
            VapixCaptureModesFetcher.FetchCaptureModesListener {
        private final List<String> results;

        Listener(List<String> results) {
            this.results = results;
        }

        public void onCaptureFrequencyUpdated(String value) {
            results.add("frequency ok");
        }

        public void onCaptureFrequencyUpdateFailed() {
            results.add("frequency");
        }

        public void onCaptureModeUpdated(String value) {
            results.add("mode ok");
        }

        public void onCaptureModeUpdateFailed() {
            results.add("mode");
        }

        public void onPasswordUpdated() {
            results.add("password ok");
        }

        public void onPasswordUpdateFailed() {
            results.add("password");
        }

        public void onCaptureModesFetched(List<CaptureMode> modes) {
            results.add("modes ok");
        }

        public void onFetchCaptureModesFailed() {
            results.add("modes");
        }
    }
}
