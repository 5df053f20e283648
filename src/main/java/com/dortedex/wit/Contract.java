/*
 * Defines the names used with the app's content provider: the authority, and for each of three
 * tables its name, its content URI and its column and index name strings. Any query built from
 * these constants uses the string values, not the constant names, so renaming a Java constant is
 * harmless, while changing a value changes the name actually used.
 */
package com.dortedex.wit;

import android.net.Uri;

public class Contract {
    /**
     * AUTHORITY_URI is the content scheme followed by this authority, and each table's CONTENT_URI
     * appends that table's name as one path segment, for example camera for CAMERA.
     */
    public static final String AUTHORITY = "com.dortedex.wit";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    
    public static final class CAMERA {
        /**
         * Names for the camera table; each value is the lower-case snake case of its constant's
         * name.
         */
        public static final String TABLE = "camera";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
        
        public static final String NAME = "name";
        public static final String SERIAL_NUMBER = "serial_number";
        public static final String OLD_AXIS_DEVICE = "old_axis_device";
        public static final String ADDRESSES = "addresses";
        public static final String ACCEPTED_ADDRESS = "accepted_address";
        public static final String LAST_KNOWN_ACCEPTED_ADDRESS = "last_known_accepted_address";
        public static final String PORT = "port";
        public static final String DISCOVERY_PROTOCOL = "discovery_protocol";
        public static final String FIRMWARE_VERSION = "firmware_version";
        public static final String MODEL_NAME = "model_name";
        public static final String SERIAL_NUMBER_INDEX = "serial_number_index";
        public static final String CAPTURE_FREQUENCY = "capture_frequency";
        public static final String CAPTURE_MODE = "capture_mode";
        public static final String CAPTURE_MODE_SET = "capture_mode_set";
        public static final String CAPTURE_FREQUENCY_SET = "capture_frequency_set";
        public static final String PASSWORD_SET = "password_set";
        public static final String STATUS = "status";
        public static final String SENSOR_ASPECT_RATIO = "sensor_aspect_ratio";
        public static final String ROTATION_ANGLES = "rotation_angles";
        public static final String OPTICS_SETUP_FOCUS_SUPPORTED = "optics_setup_focus_supported";
    }
    
    
    public static final class VIDEO_SOURCE {
        /**
         * This table name is stream_profile, not video_source; the class name and the table name
         * differ, so queries must use TABLE.
         */
        public static final String TABLE = "stream_profile";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
        
        /**
         * This is the same column string as NETWORK_SETTINGS.CAMERA_SERIAL_NUMBER.
         */
        public static final String CAMERA_SERIAL_NUMBER = "camera_serial_number";
        public static final String VIDEO_SOURCE_NUMBER = "video_source_number";
        public static final String NAME = "name";
        public static final String RESOLUTIONS = "resolutions";
        public static final String VIDEO_MODE = "video_mode";
        public static final String SNAPSHOT_EXISTS_ON_FILE = "snapshot_exists_on_file";
        /**
         * These two values contain video_source_type, although the constant names lack type; use
         * the constants rather than retyping the strings.
         */
        public static final String CAMERA_SERIAL_NUMBER_VIDEO_SOURCE_INDEX = "camera_serial_number_video_source_type_index";
        public static final String CAMERA_SERIAL_NUMBER_VIDEO_SOURCE_UNIQUE_INDEX = "camera_serial_number_video_source_type_unique_index";
        public static final String CURRENT_ROTATION_ANGLE = "current_rotation_angle";
    }
    
    
    public static final class NETWORK_SETTINGS {
        /**
         * Names for the network settings table; IS_USING_DHCP's value is a column name only, and
         * its storage type is not set here.
         */
        public static final String TABLE = "network_settings";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
        
        public static final String CAMERA_SERIAL_NUMBER = "camera_serial_number";
        public static final String IP_ADDRESS = "ip_address";
        public static final String SUBNET_MASK = "subnet_mask";
        public static final String DEFAULT_ROUTER = "default_router";
        public static final String IS_USING_DHCP = "is_using_dhcp";
        public static final String CAMERA_SERIAL_NUMBER_NETWORK_SETTINGS_INDEX = "camera_serial_number_network_settings_index";
    }
}
