/*
 * Exercises the storage layer through the content resolver and the model classes. Cameras are
 * saved together with their video sources and network settings, updated in place, read back, and
 * deleted with their dependent rows. Passwords are kept in the encrypted credentials preferences.
 * camera builds a record with every field set so that round trips can compare whole objects, and
 * count returns the number of rows behind a table URI.
 */
package com.dortedex.wit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.lib.data.Size;
import com.dortedex.wit.camera.NetworkSettings;
import com.dortedex.wit.camera.VideoSource;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of storage: the provider's tables, round trips through it, the encrypted credentials. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
    private final ContentResolver resolver = AppHost.app().getContentResolver();

    /**
     * Queries with no projection, selection or order; the cursor is closed once counted.
     */
    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Every field is set, including a source with no resolutions or video mode and an analog
     * source with two resolutions, so equals compares a full record.
     */
    private static DiscoveredCamera camera(String serial) {
        DiscoveredCamera camera = new DiscoveredCamera("Hall", new ArrayList<>(Arrays.asList("10.0.0.5", "169.254.1.2")),
                8080, serial);
        camera.setModelName("DC-1");
        camera.setStatus("connected");
        camera.setAcceptedAddress("10.0.0.5");
        camera.setLastKnownAcceptedAddress("10.0.0.4");
        camera.setRotationAngles(Arrays.asList(0, 90, 180));
        camera.setOpticsSetupFocusSupported(true);
        camera.setSensorAspectRatio("4:3");
        camera.setCaptureFrequency("50Hz");
        camera.setCaptureMode("1");
        camera.setCaptureModeSet(true);
        camera.setPasswordSet(true);
        camera.setFirmwareVersion("6.50");
        VideoSource analog = new VideoSource(1, "Gate", 180, Arrays.asList(new Size(704, 576), new Size(176, 144)), "PAL");
        analog.setSnapshotExistsOnFile(true);
        camera.setVideoSources(Arrays.asList(new VideoSource(0, "Yard", 0, new ArrayList<>(), null), analog));
        camera.setNetworkSettings(new NetworkSettings(false, "10.0.0.5", "255.0.0.0", "10.0.0.1"));
        return camera;
    }

    @Test
    public void cameraSourcesAndSettingsComeBackAsSaved() {
        DiscoveredCamera camera = camera("ACCC8E000001");
        assertTrue(camera.save());
        // Saved under an upper-case serial, the camera is found by the lower-case one and equals
        // the original.
        assertEquals(camera, DiscoveredCamera.get("accc8e000001"));

        // Fields left unset come back unset, except a list: no rotation angles read back as none.
        DiscoveredCamera bare = new DiscoveredCamera("Bare", (List<String>) null, 80, "accc8e000002");
        // Only name, port and serial are set.
        assertTrue(bare.save());
        DiscoveredCamera read = DiscoveredCamera.get("accc8e000002");
        assertNull(read.getAddresses());
        assertNull(read.getVideoSources());
        assertNull(read.getNetworkSettings());
        // Rotation angles come back as an empty list, while the other unset fields are null.
        assertEquals(new ArrayList<Integer>(), read.getRotationAngles());
        // An unknown serial returns null.
        assertNull(DiscoveredCamera.get("accc8e000003"));
    }

    @Test
    public void saveUpdatesRowsInPlaceAndDeleteCascades() {
        DiscoveredCamera camera = camera("accc8e000001");
        camera.save();
        // A second camera with the same content adds rows that do not belong to the first.
        camera(("accc8e000002")).save();
        camera.setName("Porch");
        // Keeps only the source at index 1, so saving should drop the first camera's index-0 row.
        camera.setVideoSources(Arrays.asList(camera.getVideoSource(1)));
        camera.getNetworkSettings().setUsingDhcp(true);
        assertTrue(camera.save());
        // Saving a source under an index already stored replaces that row: the count stays at
        // three and the name becomes "Gate 2".
        assertTrue(new VideoSource(1, "Gate 2", 90, new ArrayList<>(), null).save("accc8e000001"));
        // Network settings work the same way: one row per camera, now holding 10.0.0.6.
        assertTrue(new NetworkSettings(true, "10.0.0.6", "255.0.0.0", "10.0.0.1").save("accc8e000001"));
        // Two cameras, sources 1 + 2 and settings 1 + 1.
        assertEquals(2, count(Contract.CAMERA.CONTENT_URI));
        assertEquals(3, count(Contract.VIDEO_SOURCE.CONTENT_URI));
        assertEquals(2, count(Contract.NETWORK_SETTINGS.CONTENT_URI));
        DiscoveredCamera read = DiscoveredCamera.get("accc8e000001");
        assertEquals("Porch", read.getName());
        assertEquals("Gate 2", read.getVideoSources().get(0).getName());
        assertEquals("10.0.0.6", read.getNetworkSettings().getIpAddress());

        // Rows of a camera that is not stored are refused; a duplicate camera row too.
        assertFalse(new NetworkSettings(true, null, null, null).save("accc8e000009"));
        // A raw insert with an existing serial returns null; a new serial gets a row URI with id
        // 3, after the two saved cameras.
        ContentValues values = new ContentValues();
        values.put(Contract.CAMERA.SERIAL_NUMBER, "accc8e000002");
        assertNull(resolver.insert(Contract.CAMERA.CONTENT_URI, values));
        values.put(Contract.CAMERA.SERIAL_NUMBER, "accc8e000003");
        Uri uri = resolver.insert(Contract.CAMERA.CONTENT_URI, values);
        assertEquals("content://com.dortedex.wit/camera/3", uri.toString());

        // Deleting the first camera removes its source and settings rows; the raw third camera row
        // stays, so two cameras remain.
        assertTrue(camera.delete());
        assertEquals(2, count(Contract.CAMERA.CONTENT_URI));
        assertEquals(2, count(Contract.VIDEO_SOURCE.CONTENT_URI));
        assertEquals(1, count(Contract.NETWORK_SETTINGS.CONTENT_URI));
        // With no sources left for the serial, getAll returns null rather than an empty list.
        assertNull(VideoSource.getAll("accc8e000001"));
        // A second delete finds nothing and returns false.
        assertFalse(camera.delete());
    }

    @Test
    public void passwordsAreEncryptedUnderOneKeyPerSerialNumber() {
        // Both helpers work on the same preferences file, so each sees the other's writes.
        CredentialsPrefsHelper first = new CredentialsPrefsHelper(AppHost.app());
        CredentialsPrefsHelper second = new CredentialsPrefsHelper(AppHost.app());
        DiscoveredCamera camera = camera("ACCC8E000001");
        first.setPassword(camera, "one");
        // A different camera object with the same serial in lower case overwrites the first
        // password, so the key depends only on the serial, regardless of case.
        second.setPassword(new DiscoveredCamera("Porch", (List<String>) null, 81, "accc8e000001"), "two");
        first.setMasterPassword("master");
        assertEquals("two", first.getPassword(camera));
        // A serial that never had a password gives null.
        assertNull(first.getPassword(camera("accc8e000002")));
        assertEquals("master", second.getMasterPassword());

        Map<String, ?> stored = AppHost.app().getSharedPreferences("credentials_prefs_file", 0).getAll();
        // One camera password and one master password remain, the second write having replaced the
        // first.
        assertEquals(2, stored.size());
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            // Neither keys nor values may hold the password, the master password, the serial or
            // the key name in plain text.
            for (String plain : new String[] {"two", "master", "accc8e000001", "masterCredentials"}) {
                assertFalse(entry.toString(), entry.getKey().contains(plain) || entry.getValue().toString().contains(plain));
            }
        }

        // Removing the camera's password leaves the master password in place.
        assertTrue(second.removePassword(camera));
        assertNull(first.getPassword(camera));
        assertEquals("master", first.getMasterPassword());
    }
}
