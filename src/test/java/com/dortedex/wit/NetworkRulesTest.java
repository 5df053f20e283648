package com.dortedex.wit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.stubs.Camera;
import com.dortedex.wit.camera.NetworkSettings;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.NetworkAddressHelper;
import com.dortedex.wit.vapix.VapixNetworkSettingsUpdater;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the network settings: address checks and suggestions, settings equality, the update's parameters. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
    private final NetworkAddressHelper helper = new NetworkAddressHelper();

    @Test
    public void addressesAndMasksAreChecked() {
        assertTrue(helper.validateAddress("0.0.0.0") && helper.validateAddress("255.255.255.255"));
        for (String bad : new String[] {"256.1.1.1", "1.2.3", "1.2.3.4.5", "1.2.3.a", "1.2.3.1000", " 1.2.3.4", ""}) {
            assertFalse(bad, helper.validateAddress(bad));
        }
        for (String mask : new String[] {"255.255.255.0", "128.0.0.0", "255.255.255.254"}) {
            assertTrue(mask, helper.validateSubnetMaskBits(mask));
        }
        // No top bit, a set bit after a cleared one, no cleared bit at all.
        for (String mask : new String[] {"0.0.0.0", "127.255.255.0", "255.0.255.0", "255.255.255.255"}) {
            assertFalse(mask, helper.validateSubnetMaskBits(mask));
        }
        assertEquals("192.168.1.", helper.getFirstAddressRanges("192.168.1.20", 3));
        assertEquals("192.168.1.20", helper.getFirstAddressRanges("192.168.1.20", 4));
    }

    @Test
    public void suggestionsAreTheDistinctStoredRanges() throws Exception {
        // An earlier test's logins would store their cameras' settings here.
        AppHost.standIns();
        store("accc8e000001", new NetworkSettings(false, "10.1.2.3", "255.255.0.0", "10.1.0.1"));
        store("accc8e000002", new NetworkSettings(true, "10.1.2.9", "255.255.255.0", "10.1.0.1"));
        // A device without an address yet is left out.
        store("accc8e000003", new NetworkSettings(true, null, "", "10.1"));
        assertEquals(Arrays.asList("10.1.2."), helper.getAllIpAddressRanges());
        assertEquals(new HashSet<>(Arrays.asList("255.255.0.0", "255.255.255.0")),
                new HashSet<>(helper.getAllSubnetMaskRanges()));
        assertEquals(Arrays.asList("10.1.0.1"), helper.getAllDefaultRouterAddressRanges());
    }

    private static void store(String serial, NetworkSettings settings) {
        DiscoveredCamera camera = new DiscoveredCamera("c", Arrays.asList("10.1.2.3"), 80, serial);
        camera.setNetworkSettings(settings);
        assertTrue(camera.save());
    }

    @Test
    public void settingsAreEqualOnlyInAllFourValues() {
        NetworkSettings settings = new NetworkSettings(false, "10.0.0.2", "255.0.0.0", "10.0.0.1");
        assertEquals(settings, new NetworkSettings(settings));
        assertEquals(settings.hashCode(), new NetworkSettings(settings).hashCode());
        assertEquals(new NetworkSettings(true, null, null, null), new NetworkSettings(true, null, null, null));
        for (NetworkSettings other : new NetworkSettings[] {new NetworkSettings(true, "10.0.0.2", "255.0.0.0", "10.0.0.1"),
                new NetworkSettings(false, "10.0.0.3", "255.0.0.0", "10.0.0.1"),
                new NetworkSettings(false, "10.0.0.2", "255.255.0.0", "10.0.0.1"),
                new NetworkSettings(false, "10.0.0.2", "255.0.0.0", null)}) {
            assertNotEquals(other.toString(), settings, other);
            assertNotEquals(other.toString(), other, settings);
        }
    }

    /** Runs an update to the end: the listener's settings, or null on failure. */
    private static NetworkSettings update(String serial, NetworkSettings settings) throws Exception {
        NetworkSettings[] result = new NetworkSettings[1];
        boolean[] done = new boolean[1];
        new VapixNetworkSettingsUpdater(serial, settings, new TaskCancellation(),
                new VapixNetworkSettingsUpdater.UpdateNetworkSettingsListener() {
                    @Override
                    public void onNetworkSettingsUpdated(NetworkSettings newSettings) {
                        result[0] = newSettings;
                        done[0] = true;
                    }

                    @Override
                    public void onNetworkSettingsUpdateFailed() {
                        done[0] = true;
                    }
                }, AppHost.app()).execute();
        assertTrue(AppHost.waitFor(() -> {
            AppHost.idleFor(1000);
            return done[0];
        }, 30000));
        return result[0];
    }

    @Test
    public void updaterSendsStaticOrDhcpParametersAndDhcpMatchesAnyAddress() throws Exception {
        Camera camera = AppHost.standIns().factory;
        String serial = camera.mac();
        AppHost.connectWiFi();
        AppHost.launch();
        assertTrue(AppHost.waitFor(() -> DiscoveredCamera.get(serial) != null
                && DiscoveredCamera.get(serial).isStatusConnected(), 20000));

        // The same address: no rediscovery, the login confirms the static settings.
        NetworkSettings fixed = new NetworkSettings(false, "127.0.0.1", "255.255.0.0", "127.0.0.2");
        assertEquals(fixed, update(serial, fixed));
        assertEquals(Arrays.asList("none", "no", "no", "127.0.0.1", "255.255.0.0", "127.0.0.2"), params(camera));

        // Under DHCP only the DHCP values are sent, and the addresses the camera reports need not match.
        NetworkSettings dhcp = update(serial, new NetworkSettings(true, "127.0.0.1", "255.255.0.0", "127.0.0.9"));
        assertEquals(new NetworkSettings(true, "127.0.0.1", "255.255.0.0", "127.0.0.2"), dhcp);
        assertEquals(Arrays.asList("dhcp", "yes", "yes", "127.0.0.1", "255.255.0.0", "127.0.0.2"), params(camera));
    }

    private static java.util.List<String> params(Camera camera) {
        return Arrays.asList(camera.param("Network.BootProto"), camera.param("Network.Resolver.ObtainFromDHCP"),
                camera.param("Network.VolatileHostName.ObtainFromDHCP"), camera.param("Network.IPAddress"),
                camera.param("Network.SubnetMask"), camera.param("Network.DefaultRouter"));
    }
}
