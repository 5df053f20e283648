/*
 * Holds the app-wide constant values that other classes read: the log tag, preference file and key
 * names, camera status strings, intent extra keys and broadcast actions, default network ranges,
 * request and socket timeouts, default login values, snapshot naming and stream parameters. Every
 * member is a public static final field, so there is no state or behavior here.
 */
package com.dortedex.wit.helpers;

public class Constants {

    public static final String LOG_TAG = "WIT Monitor";

    public static final String SHARED_PREFERENCES_GENERAL_FILE_NAME = "general_preferences";
    public static final String SHARED_PREFERENCES_PIE_MENU_HINT_DISCARDED = "pie_menu_hint_discarded";

    /**
     * Negative sentinels marking a video source number or a port that has not been determined yet.
     */
    public static final int CAMERA_VIDEO_SOURCE_UNKNOWN = -1;
    public static final int CAMERA_PORT_UNKNOWN = -1;

    // Camera statuses:
    public static final String CAMERA_STATUS_CONNECTED = "connected";
    public static final String CAMERA_STATUS_DISCONNECTED = "disconnected";
    public static final String CAMERA_STATUS_INVALID_CREDENTIALS = "invalidCredentials";
    public static final String CAMERA_STATUS_UNKNOWN = "unknown";
    public static final String CAMERA_ADDRESS_UNKNOWN = "cameraAddressUnknown";
    /**
     * Text forms of HTTP status 401 and 404, kept beside the camera status strings.
     */
    public static final String HTTP_UNAUTHORIZED = "Unauthorized 401";
    public static final String HTTP_NOT_FOUND = "Not Found 404";

    public static final String CAMERA_NETWORK_SETTINGS = "cameraNetworkSettings";

    public static final String INTENT_USER_NAME_KEY = "userName";
    public static final String INTENT_PASSWORD_KEY = "password";
    /**
     * Standard Android broadcast action strings for network connectivity changes and Wi-Fi state
     * changes.
     */
    public static final String INTENT_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String INTENT_WIFI_STATE_CHANGE = "android.net.wifi.STATE_CHANGE";

    public static final String WIT_ADDRESS = "axis.setup";
    public static final int WIT_PORT = 80;
    public static final String PROTOCOL_HTTP = "http";

    /**
     * Default router candidates, one per private IPv4 block, each being the first host of its
     * block; the order matches the two arrays below, so one index selects a matching router,
     * address prefix and mask.
     */
    public static final String[] PREDEFINED_DEFAULT_ROUTER_ADDRESS_RANGES = {
            "10.0.0.1",
            "172.16.0.1",
            "192.168.0.1"
    };

    /**
     * An address string starting with this prefix lies in the IPv4 link-local block.
     */
    public static final String ADDRESS_IP_START_LINK_LOCAL = "169.254.";

    /**
     * Address prefixes ending before the last octet, in the same index order as the router and
     * mask arrays.
     */
    public static final String[] PREDEFINED_IP_ADDRESS_RANGES = {
            "10.0.0.",
            "172.16.0.",
            "192.168.0."
    };

    /**
     * Masks are listed in the same order as the address ranges above, so index 2 pairs 192.168.0.x
     * with 255.255.255.0.
     */
    public static final String[] PREDEFINED_SUBNET_MASK_RANGES = {
            "255.0.0.0",
            "255.255.0.0",
            "255.255.255.0"
    };

    /**
     * Shown as the value of the password row in the device settings list in place of the real
     * password.
     */
    public static final String HIDDEN_PASSWORD_PLACEHOLDER = "****";

    /**
     * Largest port number that fits in the unsigned 16-bit port field.
     */
    public static final int PORT_MAX = 65535;

    public static final int VAPIX_REQUEST_TIMEOUT = 15000;
    public static final int MJPEG_SOCKET_TIMEOUT = 5000;

    public static final String DEFAULT_USER_NAME = "root";
    public static final String DEFAULT_PASSWORD = "pass";
    public static final String DEFAULT_ASPECT_RATIO = "4:3";
    public static final String VIDEO_SNAPSHOT_DIRECTORY_NAME = "AXIS Wireless Installation Tool";
    public static final String IMAGE_EXTENSION = ".png";
    public static final int SNAPSHOT_NOTIFICATION_ID = 0;

    public static final int MJPEG_ANALOG_NUMBER_OF_PIXELS = 405504;
    public static final int MJPEG_DIGITAL_NUMBER_OF_PIXELS = 921600;
    public static final int MJPEG_COMPRESSION = 40;
    public static final int MJPEG_FRAMERATE = 30;

    /**
     * Key names under which camera status data is stored or passed between components.
     */
    public static final String CAMERA_STATUS_LIST = "cameraStatusListKey";
    public static final String CAMERA_STATUS_COUNTER = "statusCounter";
    public static final String IS_SHOWING_NO_CONNECTION = "isShowingNoConnection";
}
