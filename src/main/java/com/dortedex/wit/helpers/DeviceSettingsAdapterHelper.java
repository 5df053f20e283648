/*
 * Builds the data behind two expandable settings screens for one discovered camera: a
 * three-section device settings list and a one-section network settings list. The camera is looked
 * up by id through DiscoveredCamera.get when the helper is built and again only when reloadDevice
 * is called, so the values shown come from that lookup. Each screen is assembled as a list of
 * section header strings plus a map from each header string to its rows, and the adapter receives
 * both. A row's type decides how the row behaves, and rows the user cannot edit get the
 * UNSELECTABLE type.
 */
package com.dortedex.wit.helpers;

import android.content.Context;

import com.dortedex.wit.R;
import com.dortedex.wit.camera.NetworkSettings;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.settings.DeviceNetworkSettingsAdapter;
import com.dortedex.wit.settings.DeviceSettingsAdapterItem;
import com.dortedex.wit.settings.DeviceSettingsListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceSettingsAdapterHelper {

    private Context context;
    private String deviceId;
    /**
     * Result of the last lookup for deviceId; every row builder dereferences it without a null
     * check.
     */
    private DiscoveredCamera device;

    public DeviceSettingsAdapterHelper(Context context, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
        reloadDevice();
    }

    /**
     * Only reassigns the cached camera, so rows built afterwards reflect its current state, while
     * adapters that already exist are not rebuilt.
     */
    public void reloadDevice() {
        this.device = DiscoveredCamera.get(deviceId);
    }

    public DeviceSettingsListAdapter createDeviceSettingsAdapter() {
        List<String> headerList = createDeviceSettingsHeaderList();
        Map<String, List<DeviceSettingsAdapterItem>> headerChildMap = createDeviceSettingsHeaderChildMap(headerList);
        return new DeviceSettingsListAdapter(context, headerList, headerChildMap);
    }

    /**
     * The order here fixes the section order and the index at which each section's header is read
     * in createDeviceSettingsHeaderChildMap.
     */
    public List<String> createDeviceSettingsHeaderList() {
        List<String> headerList = new ArrayList<>();
        headerList.add(context.getString(R.string.device_settings_header));
        headerList.add(context.getString(R.string.device_settings_information_header));
        headerList.add(context.getString(R.string.device_settings_advanced_setup_header));
        return headerList;
    }

    /**
     * Expects at least three headers, in the order produced by createDeviceSettingsHeaderList.
     * Headers are HashMap keys, so two headers with the same text would leave only the last
     * section's rows under that key.
     */
    public Map<String, List<DeviceSettingsAdapterItem>> createDeviceSettingsHeaderChildMap(List<String> headerList) {
        List<DeviceSettingsAdapterItem> settingsList = createSettingsList();
        List<DeviceSettingsAdapterItem> infoList = createInfoList();
        List<DeviceSettingsAdapterItem> advancedSetupList = createAdvancedSetupList();

        Map<String, List<DeviceSettingsAdapterItem>> headerChildMap = new HashMap<>();
        headerChildMap.put(headerList.get(0), settingsList);
        headerChildMap.put(headerList.get(1), infoList);
        headerChildMap.put(headerList.get(2), advancedSetupList);
        return headerChildMap;
    }

    public DeviceNetworkSettingsAdapter createDeviceNetworkSettingsAdapter(DeviceNetworkSettingsAdapter.CheckBoxCellListener listener) {
        List<String> headerList = createDeviceNetworkSettingsHeaderList();
        // Network rows are taken from the cached camera's current network settings.
        Map<String, List<DeviceSettingsAdapterItem>> headerChildMap = createDeviceNetworkSettingsHeaderChildMap(headerList, device.getNetworkSettings());
        return new DeviceNetworkSettingsAdapter(context, headerList, headerChildMap, listener);
    }

    public List<String> createDeviceNetworkSettingsHeaderList() {
        // A single section; Arrays.asList returns a fixed-size list, so callers cannot add headers
        // to it.
        return Arrays.asList(context.getString(R.string.device_network_settings_header));
    }

    /**
     * Takes the settings as a parameter instead of reading the cached camera, so rows can be built
     * from any NetworkSettings instance.
     */
    public Map<String, List<DeviceSettingsAdapterItem>> createDeviceNetworkSettingsHeaderChildMap(List<String> headerList, NetworkSettings networkSettings) {
        List<DeviceSettingsAdapterItem> list = createNetworkSettingsList(networkSettings);
        Map<String, List<DeviceSettingsAdapterItem>> headerChildMap = new HashMap<>();
        headerChildMap.put(headerList.get(0), list);
        return headerChildMap;
    }

    /**
     * Row order is DHCP, IP address, subnet mask, then default router.
     */
    private List<DeviceSettingsAdapterItem> createNetworkSettingsList(NetworkSettings networkSettings) {
        List<DeviceSettingsAdapterItem> list = new ArrayList<>();
        list.add(createDhcpAdapterItem(networkSettings));
        list.add(createIpAddressAdapterItem(networkSettings));
        list.add(createSubnetAdapterItem(networkSettings));
        list.add(createDefaultRouterAdapterItem(networkSettings));
        return list;
    }

    private List<DeviceSettingsAdapterItem> createAdvancedSetupList() {
        return Arrays.asList(createAdvancedSetupAdapterItem());
    }

    private List<DeviceSettingsAdapterItem> createInfoList() {
        List<DeviceSettingsAdapterItem> infoList = new ArrayList<>();
        infoList.add(createModelAdapterItem());
        infoList.add(createMacAddressAdapterItem());
        infoList.add(createPortAdapterItem());
        return infoList;
    }

    /**
     * The network and password rows are always present. Capture frequency is added only when the
     * camera supports it, and capture mode only when the camera reports a non-null mode, so the
     * list has two to four rows.
     */
    private List<DeviceSettingsAdapterItem> createSettingsList() {
        List<DeviceSettingsAdapterItem> settingsList = new ArrayList<>();
        settingsList.add(createNetworkAdapterItem());
        settingsList.add(createPasswordAdapterItem());
        if (device.isCaptureFrequencySupported()) {
            settingsList.add(createCaptureFrequencyAdapterItem());
        }

        if (device.getCaptureMode() != null) {
            settingsList.add(createCaptureModeAdapterItem());
        }
        return settingsList;
    }

    private DeviceSettingsAdapterItem createNetworkAdapterItem() {
        return new DeviceSettingsAdapterItem(
                DeviceSettingsAdapterItem.Type.NETWORK,
                context.getString(R.string.device_settings_network),
                device.getNetworkSettings().getIpAddress());
    }

    private DeviceSettingsAdapterItem createPasswordAdapterItem() {
        return new DeviceSettingsAdapterItem(
                DeviceSettingsAdapterItem.Type.PASSWORD,
                context.getString(R.string.device_settings_password),
                Constants.HIDDEN_PASSWORD_PLACEHOLDER);
    }

    private DeviceSettingsAdapterItem createCaptureFrequencyAdapterItem() {
        return new DeviceSettingsAdapterItem(
                DeviceSettingsAdapterItem.Type.CAPTURE_FREQUENCY,
                context.getString(R.string.device_settings_capture_frequency),
                device.getCaptureFrequency());
    }

    /**
     * Built with a null value, so the camera's mode is not copied into the row.
     */
    private DeviceSettingsAdapterItem createCaptureModeAdapterItem() {
        return new DeviceSettingsAdapterItem(
                DeviceSettingsAdapterItem.Type.CAPTURE_MODE,
                context.getString(R.string.device_settings_capture_mode),
                null);
    }

    private DeviceSettingsAdapterItem createModelAdapterItem() {
        return new DeviceSettingsAdapterItem(
                DeviceSettingsAdapterItem.Type.UNSELECTABLE,
                context.getString(R.string.device_settings_model),
                device.getModelName());
    }

    /**
     * The serial number is upper-cased with the default locale and shown as the MAC address.
     */
    private DeviceSettingsAdapterItem createMacAddressAdapterItem() {
        return new DeviceSettingsAdapterItem(
                DeviceSettingsAdapterItem.Type.UNSELECTABLE,
                context.getString(R.string.device_settings_mac_address),
                device.getSerialNumber().toUpperCase(Locale.getDefault()));
    }

    /**
     * The int port is boxed only to turn it into decimal text.
     */
    private DeviceSettingsAdapterItem createPortAdapterItem() {
        return new DeviceSettingsAdapterItem(
                DeviceSettingsAdapterItem.Type.UNSELECTABLE,
                context.getString(R.string.device_settings_port),
                Integer.valueOf(device.getPort()).toString());
    }

    private DeviceSettingsAdapterItem createAdvancedSetupAdapterItem() {
        return new DeviceSettingsAdapterItem(
                DeviceSettingsAdapterItem.Type.ADVANCED_SETUP,
                context.getString(R.string.device_settings_go_to_advanced_setup),
                null);
    }

    /**
     * The value is the text true or false, produced by Boolean.toString.
     */
    private DeviceSettingsAdapterItem createDhcpAdapterItem(NetworkSettings networkSettings) {
        return new DeviceSettingsAdapterItem(
                DeviceSettingsAdapterItem.Type.DHCP,
                context.getString(R.string.device_network_settings_dhcp),
                Boolean.toString(networkSettings.isUsingDhcp()));
    }

    /**
     * With DHCP on, the address is assigned by the network, so the row is UNSELECTABLE; without
     * DHCP it is typed IP_ADDRESS so it can be edited.
     */
    private DeviceSettingsAdapterItem createIpAddressAdapterItem(NetworkSettings networkSettings) {
        return new DeviceSettingsAdapterItem(
                networkSettings.isUsingDhcp() ?
                        DeviceSettingsAdapterItem.Type.UNSELECTABLE : DeviceSettingsAdapterItem.Type.IP_ADDRESS,
                context.getString(R.string.device_network_settings_ip_address),
                networkSettings.getIpAddress());
    }

    /**
     * Same DHCP rule as the IP address row.
     */
    private DeviceSettingsAdapterItem createSubnetAdapterItem(NetworkSettings networkSettings) {
        return new DeviceSettingsAdapterItem(
                networkSettings.isUsingDhcp() ?
                        DeviceSettingsAdapterItem.Type.UNSELECTABLE : DeviceSettingsAdapterItem.Type.SUBNET_MASK,
                context.getString(R.string.device_network_settings_subnet_mask),
                networkSettings.getSubnetMask());
    }

    /**
     * Same DHCP rule as the IP address row.
     */
    private DeviceSettingsAdapterItem createDefaultRouterAdapterItem(NetworkSettings networkSettings) {
        return new DeviceSettingsAdapterItem(
                networkSettings.isUsingDhcp() ?
                        DeviceSettingsAdapterItem.Type.UNSELECTABLE : DeviceSettingsAdapterItem.Type.DEFAULT_ROUTER,
                context.getString(R.string.device_network_settings_default_router),
                networkSettings.getDefaultRouterAddress());
    }
}
