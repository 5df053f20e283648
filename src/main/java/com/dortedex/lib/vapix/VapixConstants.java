/*
 * Holds the fixed strings and numbers that the client uses to build device request URLs: URL
 * schemes, CGI paths, action names, parameter names, parameter values and HTTP timeout and status
 * settings. The client passes PREFIX_HTTP and an action or parameter names to the URL builder.
 * Some names are templates with a "*" slot that the caller fills in. Other names are plain keys
 * that the caller joins with "=" and a value before the list is sent.
 */
package com.dortedex.lib.vapix;

public class VapixConstants {
	static final String LOG_TAG = "Vapix";

	static final String ACTION = "action";
	static final String ACTION_LIST = "list";
	/**
	 * updateNetworkParameters passes this as the action when it builds the admin parameters URL,
	 * so the encoded parameter string it carries is applied as an update.
	 */
	static final String ACTION_UPDATE = "update";
	static final String ACTION_LIST_DEFINITIONS = "listdefinitions";

	public static final String PARAM_GROUP = "group";
	static final String PARAM_CGI = "param.cgi";
	public static final String PARAM_MODEL_NAME = "brand.prodnbr";
	public static final String PARAM_NAME = "brand.prodshortname";
	public static final String PARAM_NBR_OF_VIEWS = "Properties.Image.NbrOfViews";
	public static final String PARAM_NBR_OF_SOURCES = "ImageSource.NbrOfSources";
	public static final String PARAM_SERIAL_NUMBER = "properties.system.serialnumber";
	public static final String PARAM_NETWORK_ROUTING_DEFAULT_ROUTER = "Network.Routing.DefaultRouter";
	public static final String PARAM_NETWORK_DEFAULT_ROUTER = "Network.DefaultRouter";
	public static final String PARAM_NETWORK_IP_ADDRESS = "Network.IPAddress";
	public static final String PARAM_NETWORK_SUBNET_MASK = "Network.SubnetMask";
    public static final String PARAM_NETWORK_MAC_ADDRESS = "network.eth0.macaddress";
    public static final String PARAM_NETWORK_ETH0_IP_ADDRESS = "Network.eth0.IPAddress";
    public static final String PARAM_NETWORK_ETH0_SUBNET_MASK = "Network.eth0.SubnetMask";
	public static final String PARAM_NETWORK_BOOT_PROTO = "Network.BootProto";
	public static final String PARAM_NETWORK_VOLATILE_HOST_NAME_OBTAIN_FOM_DHCP = "Network.VolatileHostName.ObtainFromDHCP";
	public static final String PARAM_NETWORK_RESOLVER_OBTAIN_FOM_DHCP = "Network.Resolver.ObtainFromDHCP";

	/**
	 * updateImageRotationAngle replaces "*" with "I" plus the video source number and appends "="
	 * and the angle. For example, source 1 at 90 gives "root.Image.I1.Appearance.Rotation=90".
	 */
	public static final String PARAM_IMAGE_APPEARANCE_ROTATION = "root.Image.*.Appearance.Rotation";
	public static final String PARAM_IMAGE_NAME = "Image.*.Name";
	public static final String PARAM_IMAGE_ENABLED = "Image.*.Enabled";
	public static final String PARAM_IMAGE_RESOLUTION_GENERAL = "Properties.Image.Resolution";
	public static final String PARAM_IMAGE_RESOLUTION_IMAGE = "root.Properties.Image.*.Resolution";
	public static final String PARAM_IMAGE_ROTATION = "Properties.Image.Rotation";
	public static final String PARAM_IMAGE_SOURCE_DETECTED_TYPE = "root.ImageSource.*.Video.DetectedType";

	/**
	 * Unlike the "*" templates, these three names are fixed to source I0, so capture mode and
	 * capture frequency updates always target that one source.
	 */
	public static final String PARAM_IMAGE_SOURCE_SENSOR_CAPTURE_MODE = "root.ImageSource.I0.Sensor.CaptureMode";
	public static final String PARAM_IMAGE_SOURCE_SENSOR_ASPECT_RATIO = "root.ImageSource.I0.Sensor.AspectRatio";
	public static final String PARAM_IMAGE_SOURCE_CAPTURE_FREQUENCY = "root.ImageSource.I0.CaptureFrequency";

	public static final String PARAM_VALUE_IMAGE_SOURCE_SENSOR_CAPTURE_MODE = "ImageSource.I0.Sensor.CaptureMode";
	public static final String PARAM_CAMERATILT_ORIENTATION = "ImageSource.I0.CameraTiltOrientation";
	/**
	 * fetchPositionQueryParams sends this as the only entry in the PTZ query list.
	 */
	public static final String PARAM_VALUE_POSITION = "position";
	public static final String PARAM_OPTICS_SETUP_FOCUS = "properties.imagesource.opticssetup.focus";
	/**
	 * These two flags are added as "=yes" entries ahead of the encoded new value, in the same
	 * parameter list as the capture mode or capture frequency. If URL encoding of the value fails,
	 * only the flag entry is sent.
	 */
	public static final String PARAM_CAPTURE_MODE_SET = "root.System.CaptureModeSet";
	public static final String PARAM_CAPTURE_FREQUENCY_SET = "root.System.CaptureFrequencySet";
	public static final String PARAM_PTZ_SUPPORT_AUTO_FOCUS = "root.PTZ.Support.*.AutoFocus";
	/**
	 * updateAutoFocusEnabled joins this with PARAM_PTZ_CAMERA to form
	 * "camera=<n>&autofocus=<on|off>". For example, source 2 with auto focus enabled gives
	 * "camera=2&autofocus=on".
	 */
	public static final String PARAM_PTZ_AUTO_FOCUS = "autofocus";
	public static final String PARAM_PTZ_CAMERA = "camera";
	public static final String PARAM_PTZ_PAN = "pan";
	public static final String PARAM_PTZ_TILT = "tilt";
	public static final String PARAM_PTZ_ZOOM = "zoom";
	public static final String PARAM_PTZ_IRIS = "iris";
	public static final String PARAM_PTZ_QUERY_PREFIX = "query=";

	static final String PARAM_PROPERTIES_PREFIX = "&group=";

	public static final String PARAM_FIRMWARE_VERSION = "Properties.Firmware.Version";

	/**
	 * updateAutoFocusEnabled picks one of these two values from its boolean argument.
	 */
	public static final String PARAM_VALUE_ON = "on";
	public static final String PARAM_VALUE_OFF = "off";
	public static final String PARAM_VALUE_NONE = "none";
	public static final String PARAM_VALUE_YES = "yes";
	public static final String PARAM_VALUE_NO = "no";
	public static final String PARAM_VALUE_DHCP = "dhcp";
	public static final String PARAM_ANONYMOUS_VIEWER_ACTIVE = "System.BoaProtViewer";
	public static final String PARAM_ROOT_PASSWORD_SET = "root.System.RootPwdSet";

	public static final String PARAM_LIST_FORMAT = "listformat";
	public static final String PARAM_VALUE_XML_SCHEMA = "xmlschema";
	public static final String PARAM_STREAM_PROFILE = "StreamProfile";

	static final String AXIS_CGI = "axis-cgi";
	static final String AXIS_CGI_JPG = "axis-cgi/jpg";

	public static final String AXIS_MEDIA_URL = "axis-media/media.amp";
	static final String PASSWORD_GROUP_CGI = "pwdgrp.cgi";

	/**
	 * Every URL builder call in the client passes this as the scheme, so all requests there go out
	 * over plain HTTP.
	 */
	static final String PREFIX_HTTP = "http";
	public static final String RTSP_PREFIX = "rtsp";

	// RTSP Parameter
	public static final String RTSP_ACL_CAMERA = "&Axis-Orig-Sw=true";

	/**
	 * Default timeout for constructors that take none. The client passes its timeout unchanged to
	 * each task it creates.
	 */
	static final int HTTP_RESPONSE_TIMEOUT = 45000;
	static final String HTTP_METHOD_SOCKET_TIMEOUT_PARAM = "http.socket.timeout";
	static final String HTTP_UNAUTHORIZED = "Unauthorized 401";
	static final String HTTP_NOT_FOUND = "Not Found 404";
	static final String DEFAULT_COMPRESSION = "&compression=25";

	/**
	 * Set to -2 so it cannot be confused with GENERAL_NETWORK_ERROR_CODE, which is -1.
	 */
	static final int HTTP_TASK_CANCELLED = -2;

    // This constant can be used in various places where we do not have a specific error code to
    // take into account.
    public static final int GENERAL_NETWORK_ERROR_CODE = -1;

}
