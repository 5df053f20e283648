/*
 * Builds request URLs for a device's HTTP CGI endpoints and its RTSP media endpoint from a scheme,
 * host and port, plus path segments and query names taken from VapixConstants. Each public method
 * formats one kind of request. The list-based ones join their entries through two private helpers:
 * comma-separated after a prefix for fetches, and each entry led by & for updates. Values are
 * inserted exactly as given, so callers must pass them already URL-encoded.
 */
package com.dortedex.lib.vapix;

import com.dortedex.lib.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Stateless; every method is static.
 */
public class VapixUrlBuilder {

    /**
     * Asks for the definitions of the image-source capture-mode group, as action, group and
     * list-format pairs in that order, with the list in XML-schema format.
     */
    public static String buildFetchCaptureModesUrl(
            String scheme, String address, int port) {
        // Locale.ROOT keeps %d from producing locale-specific digits, so the port is always
        // written in ASCII.
        String url = String.format(Locale.ROOT,
                "%s://%s:%d/%s/%s?%s=%s&%s=%s&%s=%s",
                scheme, address, port, VapixConstants.AXIS_CGI, VapixConstants.PARAM_CGI,
                VapixConstants.ACTION, VapixConstants.ACTION_LIST_DEFINITIONS,
                VapixConstants.PARAM_GROUP, VapixConstants.PARAM_VALUE_IMAGE_SOURCE_SENSOR_CAPTURE_MODE,
                VapixConstants.PARAM_LIST_FORMAT, VapixConstants.PARAM_VALUE_XML_SCHEMA
        );
        Log.v("Param URL=" + url);
        return url;
    }

    public static String buildFetchParamVapixUrl(
            String scheme, String address, int port,
            List<String> parameterList) {

        if (parameterList == null) {
            throw new IllegalArgumentException("The parameter list cannot be null.");
        }
        if (parameterList.isEmpty()) {
            throw new IllegalArgumentException("The parameter list cannot be empty.");
        }

        // The helper's output starts with PARAM_PROPERTIES_PREFIX and is appended right after the
        // action value with no separator. For example, entries [A, B] end the URL with that prefix
        // followed by A,B.
        String url = String.format(Locale.ROOT,
                "%s://%s:%d/%s/%s?%s=%s%s", scheme, address, port, VapixConstants.AXIS_CGI,
                VapixConstants.PARAM_CGI, VapixConstants.ACTION, VapixConstants.ACTION_LIST,
                VapixUrlBuilder.buildFetchParameters(VapixConstants.PARAM_PROPERTIES_PREFIX, parameterList));
        Log.v("Param URL=" + url);
        return url;
    }

    public static String buildUpdateParamVapixUrl(
            String scheme, String address, int port,
            List<String> parameterList) {

        if (parameterList == null) {
            throw new IllegalArgumentException("The parameter list cannot be null.");
        }
        if (parameterList.isEmpty()) {
            throw new IllegalArgumentException("The parameter list cannot be empty.");
        }

        // With an empty prefix, each entry is appended as &entry. For example, [X=1, Y=2] ends the
        // URL with &X=1&Y=2.
        String url = String.format(Locale.ROOT,
                "%s://%s:%d/%s/%s?%s=%s%s", scheme, address, port, VapixConstants.AXIS_CGI,
                VapixConstants.PARAM_CGI, VapixConstants.ACTION, VapixConstants.ACTION_UPDATE,
                VapixUrlBuilder.buildUpdateParameters("", parameterList));
        Log.v("Param URL=" + url);
        return url;
    }

    public static String buildSetOpticsSetupFocusVapixUrl(
            String scheme, String address, int port) {

        String url = String.format(Locale.ROOT,
                "%s://%s:%d/%s/%s?autofocus=perform",
                scheme, address, port, VapixConstants.AXIS_CGI, "opticssetup.cgi");
        Log.v("Optics setup URL=" + url);
        return url;
    }

    public static String buildImageVapixUrl(String scheme, String address, int port,
            String resolution, int cameraSource) {
        String url;

        // Without a resolution, only the camera number and the text, clock and date switches are
        // sent. With one, DEFAULT_COMPRESSION is appended directly after the resolution value with
        // no separator added here.
        if (resolution == null) {
            url = String.format(Locale.ROOT, "%s://%s:%d/%s/%s?"
                            + "&camera=%s&text=0&clock=0&date=0",
                    scheme, address, port, VapixConstants.AXIS_CGI_JPG, "image.cgi", cameraSource);

        } else {
            url = String.format(Locale.ROOT, "%s://%s:%d/%s/%s?"
                            + "&camera=%s&text=0&clock=0&date=0&resolution=%s%s",
                    scheme, address, port, VapixConstants.AXIS_CGI_JPG, "image.cgi", cameraSource,
                    resolution, VapixConstants.DEFAULT_COMPRESSION);
        }
        Log.d("Image URL=" + url);
        return url;
    }

    public static String buildMjpegVapixUrl(String scheme, String address, int port,
            String resolution, int fps, int compression,
            int cameraSource) {
        /*	/axis-cgi/mjpg/video.cgi?resolution=640x480&fps=30&compression=10&camera=1*/
        String url;

        url = String.format(Locale.ROOT, "%s://%s:%d/%s/%s/%s?"
                        + "resolution=%s&fps=%d&compression=%d&camera=%d",
                scheme, address, port, VapixConstants.AXIS_CGI, "mjpg", "video.cgi",
                resolution, fps, compression, cameraSource);
        return url;

    }

    public static String buildEventsVapixUrl(String scheme, String address, int port,
            String startTime, String stopTime,
            int cameraSource, boolean useVideoSource) {

        // Start and stop times are inserted verbatim. cameraSource is used only when
        // useVideoSource is true and is otherwise ignored.
        String url = String.format(Locale.ROOT, "%s://%s:%d/%s/%s/%s?starttime=%s&stoptime=%s",
                scheme, address, port, VapixConstants.AXIS_CGI, "record", "list.cgi",
                startTime, stopTime);
        if (useVideoSource) {
            url += "&source=" + cameraSource;
        }

        Log.d("Recordings URL: " + url);
        return url;
    }

    public static String buildEventVapixUrl(String scheme, String address, int port,
            String eventId) {

        // Looks up a single recording by id through the same list.cgi path used for time-range
        // queries.
        String url = String.format(Locale.ROOT, "%s://%s:%d/%s/%s/%s?recordingid=%s",
                scheme, address, port, VapixConstants.AXIS_CGI, "record",
                "list.cgi", eventId);

        Log.d("Recordings URL: " + url);
        return url;
    }

    /**
     * Selects the live stream by profile and camera. For example, profile p1 and camera 2 give the
     * query streamprofile=p1&camera=2.
     */
    public static String buildRtspLiveUrl(String address, int port, String username, String password,
            String profile, int cameraSource) {
        return buildRtspUrl(address, port, username, password, "streamprofile=" + profile + "&camera=" + cameraSource);
    }

    public static String buildRtspLiveUrl(String address, int port, String profile, int cameraSource) {
        return buildRtspUrl(address, port, "streamprofile=" + profile + "&camera=" + cameraSource);
    }

    public static String buildRtspRecordingUrl(
            String address, int port, String username, String password, String eventId) {

        // Recording requests always carry pull=1 after the recording id.
        return buildRtspUrl(address, port, username, password, "recordingid=" + eventId + "&pull=1");
    }

    public static String buildRtspRecordingUrl(
            String address, int port, String eventId) {

        return buildRtspUrl(address, port, "recordingid=" + eventId + "&pull=1");
    }

    /**
     * params is either empty or a prebuilt query tail starting with &, appended right after the
     * action value. For example, action list with &group=X gives
     * .../admin/<PARAM_CGI>?action=list&group=X.
     */
    public static String buildAdminParametersVapixUrl(String scheme, String address, int port,
            String action, String params) {

        if (params == null) {
            throw new IllegalArgumentException("Params cannot be null.");
        }
        // An empty string passes both checks and yields a URL carrying only the action.
        if (!params.equals("") && !params.startsWith("&")) {
            throw new IllegalArgumentException("Params has to start with &-sign.");
        }

        String url = String.format(Locale.ROOT, "%s://%s:%d/%s/%s/%s?"
                        + "action=%s%s",
                scheme, address, port, VapixConstants.AXIS_CGI, "admin", VapixConstants.PARAM_CGI, action,
                params
        );
        Log.v("Admin param URL=" + url);
        return url;
    }

    /**
     * Null user or password is rejected, but empty strings are accepted and sent as empty query
     * values.
     */
    public static String buildUpdatePasswordVapixUrl(
            String scheme, String address, int port, String userName, String password) {

        if (userName == null) {
            throw new IllegalArgumentException("The user name cannot be null.");
        }
        if (password == null) {
            throw new IllegalArgumentException("The new password cannot be null.");
        }

        String url = String.format(Locale.ROOT,
                "%s://%s:%d/%s/%s/%s?action=update&user=%s&pwd=%s",
                scheme, address, port, VapixConstants.AXIS_CGI, "admin", VapixConstants.PASSWORD_GROUP_CGI,
                userName, password
        );
        // The URL carries the new password, so only the user is logged
        Log.v("Change password URL built for user=" + userName);
        return url;
    }

    public static String buildFetchPtzVapixUrl(String scheme, String address, int port,
            List<String> parameterList) {
        // Null or empty lists are rejected inside buildFetchParameters. Entries are comma-joined
        // after PARAM_PTZ_QUERY_PREFIX, and the result forms the entire query.
        String parameters = buildFetchParameters(VapixConstants.PARAM_PTZ_QUERY_PREFIX, parameterList);
        return String.format(Locale.ROOT, "%s://%s:%d/%s/%s/%s?%s",
                scheme, address, port, VapixConstants.AXIS_CGI, "com", "ptz.cgi", parameters);
    }

    public static String buildUpdatePtzVapixUrl(String scheme, String address, int port,
            String parameters) {
        if (parameters == null) {
            throw new IllegalArgumentException("The PTZ parameters cannot be null.");
        }
        if (parameters.isEmpty()) {
            throw new IllegalArgumentException("The PTZ parameters cannot be an empty string.");
        }

        // The string becomes the whole query unchanged, so it must already hold its name=value
        // pairs joined by &.
        return String.format(Locale.ROOT, "%s://%s:%d/%s/%s/%s?%s",
                scheme, address, port, VapixConstants.AXIS_CGI, "com", "ptz.cgi", parameters);
    }

    private static String buildRtspUrl(String address, int port, String username, String password,
            String params) {
        // Puts user and password in the authority part as user:password@host:port and appends
        // RTSP_ACL_CAMERA directly after params with no separator. No Locale is given, but %s
        // prints the int port through toString, so the digits do not vary by locale.
        return String.format("%s://%s:%s@%s:%s/%s?%s%s", VapixConstants.RTSP_PREFIX, username, password,
                address, port, VapixConstants.AXIS_MEDIA_URL, params, VapixConstants.RTSP_ACL_CAMERA);
    }

    private static String buildRtspUrl(String address, int port, String params) {
        // Same layout without the credentials and without RTSP_ACL_CAMERA.
        return String.format("%s://%s:%s/%s?%s", VapixConstants.RTSP_PREFIX,
                address, port, VapixConstants.AXIS_MEDIA_URL, params);
    }
    /*
     * Provide the prefix e.g. &group= for param list and query= for ptz
     */
    private static String buildFetchParameters(String prefix, List<String> parameterList) {
        if (parameterList == null) {
            throw new IllegalArgumentException("The parameter list cannot be null.");
        }
        if (parameterList.isEmpty()) {
            throw new IllegalArgumentException("The parameter list cannot be empty.");
        }

        // Seeded with the prefix, and a comma goes before each entry except the first. For
        // example, prefix P and [a, b, c] yield Pa,b,c.
        StringBuffer paramsBuffer = new StringBuffer(prefix);

        for (int i = 0; i < parameterList.size(); i++) {
            if (i > 0) {
                paramsBuffer.append(",");
            }
            paramsBuffer.append(parameterList.get(i));
        }

        return paramsBuffer.toString();
    }

    private static String buildUpdateParameters(String prefix, List<String> parameterList) {
        if (parameterList == null) {
            throw new IllegalArgumentException("The parameter list cannot be null.");
        }
        if (parameterList.isEmpty()) {
            throw new IllegalArgumentException("The parameter list cannot be empty.");
        }

        // Every entry, the first included, gets a leading &. For example, prefix "" and [a=1, b=2]
        // yield &a=1&b=2.
        StringBuffer paramsBuffer = new StringBuffer(prefix);

        for (int i = 0; i < parameterList.size(); i++) {
            paramsBuffer.append("&");
            paramsBuffer.append(parameterList.get(i));
        }

        return paramsBuffer.toString();
    }
}
