/*
 * Asks WitApiClient for the device list, parses the JSON array into DiscoveredCamera objects keyed
 * by the "mac" value, saves each one, and compares the new map with the previous one. Registered
 * listeners are then told which cameras appeared, which vanished and which changed address or
 * port. start() issues the fetch and keeps a TaskCancellation so that stop(), or a later start(),
 * can cancel it. Listener callbacks are posted to the main looper, so they run on the UI thread
 * whatever thread delivers the response.
 */
package com.dortedex.wit.discover;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.async.TaskResponseHandler;
import com.dortedex.lib.util.Log;
import com.dortedex.wit.api.WitApiClient;
import com.dortedex.wit.helpers.Constants;
import com.dortedex.wit.helpers.MacAddressValidationHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WitCameraDiscoverer implements CameraDiscoverer {

    /**
     * Discover-method type whose name and port win over those of any other method in parseName and
     * parsePort.
     */
    private static final String VALUE_BONJOUR = "BONJOUR";

    private static final String KEY_MAC = "mac";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ADDRESSES = "addresses";
    private static final String KEY_CONFIG_PORT = "configPort";
    private static final String KEY_DISCOVER_METHODS = "discoverMethods";

    /**
     * Kept only when a device lists no discover methods; otherwise the first method's configPort
     * replaces it.
     */
    private static final int DEFAULT_VALUE_PORT = 80;

    private TaskCancellation cancellation;
    /**
     * Result of the previous response, and null until the first one arrives; it becomes the "old"
     * side of the next comparison.
     */
    private Map<String, DiscoveredCamera> discoveredCameras;
    /**
     * Bound to the main looper so that notifyListeners delivers every callback on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean isRunning;
    private volatile List<CameraDiscoveryListener> listeners = new ArrayList<CameraDiscoveryListener>();

    private WitApiClient client = new WitApiClient();

    @Override
    public void start() {
        // A second start() first cancels the pending fetch, so a late response from the old
        // request is dropped.
        if (isRunning) {
            stop();
        }

        isRunning = true;
        cancellation = new TaskCancellation();

        TaskResponseHandler<String> successHandler = new TaskResponseHandler<String>() {
            @Override
            public void handleResponse(String response) throws Exception {
                // Never null: parse failures give an empty or partial map, so a bad response
                // reports every known camera as lost.
                Map<String, DiscoveredCamera> newCameras = parseCamerasMap(response);

                Collection<DiscoveredCamera> deviceList = newCameras.values();
                if (deviceList != null) {
                    saveDevices(deviceList);
                }

                // The posted runnable captures both map references before discoveredCameras is
                // swapped, so the swap does not change what it compares.
                notifyListeners(newCameras, discoveredCameras);
                discoveredCameras = newCameras;
            }
        };

        client.fetchDevices(successHandler,
                null,
                cancellation);
    }

    @Override
    public void stop() {
        isRunning = false;
        // cancellation is only created in start(), so a stop() before any start() has nothing to
        // cancel.
        if (cancellation != null) {
            cancellation.cancel();
        }
    }

    @Override
    public synchronized boolean addListener(CameraDiscoveryListener listener) {
        return listeners.add(listener);
    }

    @Override
    public boolean removeListener(CameraDiscoveryListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Builds a map from serial number to camera. A malformed array yields an empty map, and a
     * malformed element is logged and skipped.
     */
    private Map<String, DiscoveredCamera> parseCamerasMap(String response) {
        Map<String, DiscoveredCamera> cameraMap = new HashMap<String, DiscoveredCamera>();

        JSONArray jsonDevices;
        try {
            jsonDevices = new JSONArray(response);
        } catch (JSONException e) {
            Log.d("An error occurred while parsing the devices JSON. " + e.getMessage());
            return cameraMap;
        }

        for (int i = 0; i < jsonDevices.length(); i++) {
            try {
                DiscoveredCamera device = parseDevice(jsonDevices.getJSONObject(i));
                if (device != null) {
                    // Two entries with the same mac collapse into one; the later entry in the
                    // array wins.
                    cameraMap.put(device.getSerialNumber(), device);
                }
            } catch (JSONException e) {
                Log.d("An error occurred while parsing the device. " + e.getMessage());
            }
        }

        return cameraMap;
    }

    /**
     * Throws JSONException when "mac" or "discoverMethods" is missing, and parseCamerasMap then
     * skips the element.
     */
    private DiscoveredCamera parseDevice(JSONObject jsonDevice) throws JSONException {
        String cameraName = parseName(jsonDevice);
        String cameraSerialNumber = jsonDevice.getString(KEY_MAC);
        List<String> cameraAddresses = parseAddresses(cameraSerialNumber, jsonDevice);
        // Devices with no usable address, for example those with only filtered link-local
        // addresses, are left out of the map entirely.
        if (cameraAddresses == null || cameraAddresses.isEmpty())
            return null;

        int cameraPort = parsePort(jsonDevice);

        // Reuses the instance that DiscoveredCamera.get returns for this serial and updates it in
        // place; only unknown serials get a new object.
        DiscoveredCamera camera = DiscoveredCamera.get(cameraSerialNumber);
        if (camera != null) {
            camera.setName(cameraName);
            camera.setAddresses(cameraAddresses);
            camera.setPort(cameraPort);
            camera.setSerialNumber(cameraSerialNumber);
        } else {
            camera = new DiscoveredCamera(cameraName, cameraAddresses, cameraPort, cameraSerialNumber);
        }

        return camera;
    }

    /**
     * Gathers the addresses of every discover method into a set. An address reported by two
     * methods therefore appears once, and the order of the returned list is not defined.
     */
    private List<String> parseAddresses(String mac, JSONObject jsonDevice) throws JSONException {
        Set<String> addresses = new HashSet<String>();
        JSONArray jsonDiscoverMethods = jsonDevice.getJSONArray(KEY_DISCOVER_METHODS);

        for (int i = 0; i < jsonDiscoverMethods.length(); i++) {
            JSONArray jsonAddresses = jsonDiscoverMethods.getJSONObject(i).getJSONArray(KEY_ADDRESSES);

            for (int j = 0; j < jsonAddresses.length(); j++) {
                String address = jsonAddresses.getString(j);
                // filter out autoip addresses if we know this is an Axis MAC
                if (MacAddressValidationHelper.isAxisMacRange(mac) && address.startsWith(Constants.ADDRESS_IP_START_LINK_LOCAL)) {
                    continue;
                }

                addresses.add(address);
            }
        }

        return new ArrayList<String>(addresses);
    }

    /**
     * The first method sets the port, a later method replaces it only while it still equals 80,
     * and any BONJOUR method replaces it. Example: methods [ssdp 8080, upnp 9000] give 8080; [ssdp
     * 80, upnp 9000] give 9000; [ssdp 8080, BONJOUR 8443] give 8443.
     */
    private int parsePort(JSONObject jsonDevice) throws JSONException {
        int port = DEFAULT_VALUE_PORT;
        JSONArray jsonDiscoverMethods = jsonDevice.getJSONArray(KEY_DISCOVER_METHODS);

        for (int i = 0; i < jsonDiscoverMethods.length(); i++) {
            JSONObject jsonDiscoverMethod = jsonDiscoverMethods.getJSONObject(i);

            String discoverType = jsonDiscoverMethod.getString(KEY_TYPE);
            if (port == DEFAULT_VALUE_PORT || VALUE_BONJOUR.equalsIgnoreCase(discoverType)) {
                port = jsonDiscoverMethod.getInt(KEY_CONFIG_PORT);
            }
        }

        return port;
    }

    /**
     * The first method's name is used unless a BONJOUR method follows, in which case the name of
     * the last BONJOUR method wins.
     */
    private String parseName(JSONObject jsonDevice) throws JSONException {
        String name = null;
        JSONArray jsonDiscoverMethods = jsonDevice.getJSONArray(KEY_DISCOVER_METHODS);

        for (int i = 0; i < jsonDiscoverMethods.length(); i++) {
            JSONObject jsonDiscoverMethod = jsonDiscoverMethods.getJSONObject(i);

            String discoverType = jsonDiscoverMethod.getString(KEY_TYPE);
            if (name == null || VALUE_BONJOUR.equalsIgnoreCase(discoverType)) {
                name = jsonDiscoverMethod.getString(KEY_NAME);
            }
        }

        return name;
    }

    /**
     * Example: old {A, B}, new {B, C} reports C discovered and A lost, and B is reported changed
     * only if its address set or port differs.
     */
    private synchronized void notifyListeners(final Map<String, DiscoveredCamera> newCameras,
                                              final Map<String, DiscoveredCamera> oldCameras) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, DiscoveredCamera> safeNewCameras;
                if (newCameras != null) {
                    safeNewCameras = newCameras;
                } else {
                    safeNewCameras = new HashMap<String, DiscoveredCamera>();
                }

                Map<String, DiscoveredCamera> safeOldCameras;
                // On the first response oldCameras is null, so every parsed camera is reported as
                // discovered.
                if (oldCameras != null) {
                    safeOldCameras = oldCameras;
                } else {
                    safeOldCameras = new HashMap<String, DiscoveredCamera>();
                }

                for (String newSerialNumber : safeNewCameras.keySet()) {
                    if (!safeOldCameras.containsKey(newSerialNumber)) {
                        notifyCameraDiscovered(safeNewCameras.get(newSerialNumber));
                    }
                }

                for (String oldSerialNumber : safeOldCameras.keySet()) {
                    if (!safeNewCameras.containsKey(oldSerialNumber)) {
                        notifyCameraConnectionLost(safeOldCameras.get(oldSerialNumber));
                        continue;
                    }

                    DiscoveredCamera oldDevice = safeOldCameras.get(oldSerialNumber);
                    DiscoveredCamera newDevice = safeNewCameras.get(oldSerialNumber);

                    if (!areDeviceNetworkSettingsEqual(oldDevice, newDevice)) {
                        notifyCameraNetworkChanged(newDevice);
                    }
                }
            }
        });
    }

    /**
     * Compares addresses as sets, so order and duplicates are ignored. The name is not compared,
     * so a rename alone raises no network-changed event.
     */
    private boolean areDeviceNetworkSettingsEqual(DiscoveredCamera oldDevice, DiscoveredCamera newDevice) {
        Set<String> oldSet = new HashSet<String>(oldDevice.getAddresses());
        Set<String> newSet = new HashSet<String>(newDevice.getAddresses());

        return oldSet.equals(newSet) && oldDevice.getPort() == newDevice.getPort();
    }

    private void notifyCameraDiscovered(DiscoveredCamera camera) {
        for (CameraDiscoveryListener listener : listeners) {
            listener.onCameraDiscovered(camera);
        }
    }

    private void notifyCameraConnectionLost(DiscoveredCamera camera) {
        for (CameraDiscoveryListener listener : listeners) {
            listener.onCameraLost(camera);
        }
    }

    private void notifyCameraNetworkChanged(DiscoveredCamera camera) {
        for (CameraDiscoveryListener listener : listeners) {
            listener.onCameraNetworkChanged(camera);
        }
    }

    /**
     * Runs before notifyListeners, so each camera is saved before any listener hears about it.
     */
    private void saveDevices(Collection<DiscoveredCamera> devices) {
        for (DiscoveredCamera device : devices) {
            device.save();
        }
    }
}
