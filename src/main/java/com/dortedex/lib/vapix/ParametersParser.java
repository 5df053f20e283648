package com.dortedex.lib.vapix;

import com.dortedex.lib.data.PtzParameters;
import com.dortedex.lib.data.Size;
import com.dortedex.lib.data.StreamProfile;
import com.dortedex.lib.util.Log;
import com.dortedex.lib.util.ResolutionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to parse the response of the param.cgi API v2.
 */
public class ParametersParser {

    /**
     * Regular expression used to find a stream profile parameter name.
     */
    private Pattern streamProfilePattern = Pattern.compile("^root\\.StreamProfile\\.S\\d*\\..*Name$");

    /**
     * The parameter sub-string from which a <code>streamProfilePattern</code> can start.
     */
    protected static final String PROFILE_KEY_NAME_PART = "Name";

    /**
     * The parameter sub-string that replaces the <code>PROFILE_KEY_NAME_PART</code> sub-string if a <code>streamProfilePattern</code> is found.
     */
    private static final String PROFILE_KEY_PARAMETERS_PART = "Parameters";

    /**
     * Holds raw key and value strings exactly as received. Subclasses may read it but should not
     * expect normalized keys.
     */
    protected Map<String, String> parameterMap = new HashMap<String, String>();

    /**
     * Constructor
     *
     * @param paramCgiResponse AXIS VAPIX parameter request response.
     */
    public ParametersParser(String paramCgiResponse) {

        // The map is filled once, here. All parse methods read this snapshot and never query the
        // device.
        parseToMap(paramCgiResponse);
    }

    /**
     * Parses the response from the param.cgi with given parameters and returns the Serial number as a string.
     *
     * @return The serial number of the device.
     */
    public String parseSerialNumber() {

        // The key is all lowercase, and lookups are case-sensitive, so this returns null unless
        // the response uses this exact casing.
        return parameterMap.get(VapixConstants.PARAM_SERIAL_NUMBER);
    }

    /**
     * Parses the response from the param.cgi with given parameters and returns the model name as a string.
     *
     * @return The model name of the device.
     */
    public String parseModelName() {

        return parameterMap.get(VapixConstants.PARAM_MODEL_NAME);
    }

    /**
     * Parses the response from the param.cgi with given parameters and returns a list of supported image rotation angles.
     *
     * @return a list of supported image rotation angles. If no angle is supported, an empty list will be returned.
     */
    public List<Integer> parseSupportedImageRotationAngles() {

        String imageRotationAnglesString = parameterMap.get(VapixConstants.PARAM_IMAGE_ROTATION);

        List<Integer> imageRotationAngles = new ArrayList<Integer>();

        if (imageRotationAnglesString != null) {

            // Entries are not trimmed, so "0, 90" stops at " 90" and yields only [0].
            String[] stringArray = imageRotationAnglesString.split(",");

            try {

                // Parses in listed order and stops at the first non-integer entry. For example,
                // "0,180,x,90" yields [0, 180].
                for (String angleString : stringArray) {

                    imageRotationAngles.add(Integer.parseInt(angleString));
                }

            } catch (NumberFormatException ex) {

                // No valid rotation angles list - keep the angles parsed so far
            }
        }

        return imageRotationAngles;
    }

    /**
     * Parses the response from the param.cgi with given parameters and returns {@link PtzParameters}.
     *
     * @return {@link PtzParameters}.
     */
    public PtzParameters parsePtzParameters() {

        // Throws NullPointerException when "autofocus" is absent. The numeric fields instead fall
        // back to 0 through parseDouble and parseLong.
        boolean autoFocusEnabled = parameterMap.get(VapixConstants.PARAM_PTZ_AUTO_FOCUS).equalsIgnoreCase(VapixConstants.PARAM_VALUE_ON);
        double pan = parseDouble(parameterMap.get(VapixConstants.PARAM_PTZ_PAN));
        double tilt = parseDouble(parameterMap.get(VapixConstants.PARAM_PTZ_TILT));
        long zoom = parseLong(parameterMap.get(VapixConstants.PARAM_PTZ_ZOOM));
        long iris = parseLong(parameterMap.get(VapixConstants.PARAM_PTZ_IRIS));

        return new PtzParameters(pan, tilt, zoom, iris, autoFocusEnabled);
    }

    /**
     * Parses the response from the param.cgi with given parameters and returns a list of {@link StreamProfile} objects.
     *
     * @return A list of {@link StreamProfile} objects. If there are no stream profiles, an empty list is returned.
     */
    public List<StreamProfile> parseStreamProfiles() {

        List<StreamProfile> streamProfiles = new ArrayList<StreamProfile>();

        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {

            String profileName = entry.getValue();

            // The pattern needs the full dotted key from "root." to "Name". Keys without the
            // "root." prefix never match.
            Matcher matcher = streamProfilePattern.matcher(entry.getKey());

            boolean found = matcher.find();

            if (found) {

                // Derives the Parameters key by replacing every "Name" in the key, not just the
                // suffix. For example, "root.StreamProfile.S0.Name" becomes
                // "root.StreamProfile.S0.Parameters". A profile whose key has "Name" earlier in
                // the path gets a key that may not exist, and that profile is skipped.
                String profileParameters = getRelatedParamValue(entry.getKey(), PROFILE_KEY_NAME_PART, PROFILE_KEY_PARAMETERS_PART);

                if (profileParameters != null) {

                    StreamProfile streamProfile = new StreamProfile(profileName, profileParameters);

                    // Relies on StreamProfile equality to drop duplicates. The result order
                    // follows HashMap iteration, so it is not the device's profile order.
                    if (!streamProfiles.contains(streamProfile))
                        streamProfiles.add(streamProfile);
                }
            }
        }

        return streamProfiles;
    }

    /**
     * Parses the response from the param.cgi with given parameters and returns an int with how many video sources(cameras) the device has.
     * If the device reports at most one source, the number of views is used instead.
     *
     * @return the number of video sources.
     */
    public int parseNumberOfVideoSources() {

        String nbrOfViews = parameterMap.get(VapixConstants.PARAM_NBR_OF_VIEWS);

        String nbrOfSources = parameterMap.get(VapixConstants.PARAM_NBR_OF_SOURCES);

        String firmwareVersion = parameterMap.get(VapixConstants.PARAM_FIRMWARE_VERSION);

        String cameraTiltOrientation = parameterMap.get(VapixConstants.PARAM_CAMERATILT_ORIENTATION);

        // Both counts must be present and numeric. A missing or non-numeric value throws
        // NumberFormatException, so this method has no default.
        int viewCount = Integer.valueOf(nbrOfViews);
        int sourceCount = Integer.valueOf(nbrOfSources);

        final int defaultVideoSourceCount = 1;
        final int defaultViewCount = 1;

        // Pre-5.50 firmware without a CameraTiltOrientation parameter reports a view count that is
        // not used. It is forced to one, so only NbrOfSources can raise the result above one.
        if (isFirmwareOlderThan550(firmwareVersion) && cameraTiltOrientation == null) {

            viewCount = defaultViewCount;
        }

        // With one or zero reported sources, the result falls back to the view count. For example,
        // NbrOfSources=1 and NbrOfViews=4 on newer firmware gives 4.
        if (sourceCount <= defaultVideoSourceCount) {

            sourceCount = viewCount;
        }

        return sourceCount;
    }

    /**
     * Parses the response from the param.cgi with given parameters and returns the current rotation angle of the given video source.
     *
     * @param videoSourceNumber The number of the video source.
     * @return The current rotation angle of the video source. If not able to get the rotation angle - 0 is returned.
     */
    public int parseImageRotationAngle(int videoSourceNumber) {

        // Only the per-source "root."-prefixed key is read. An absent key or a non-integer value
        // yields 0.
        String rotationAngleString = parameterMap.get(VapixConstants.PARAM_IMAGE_APPEARANCE_ROTATION.replace("*", "I" + videoSourceNumber));

        if (rotationAngleString != null) {
            try {

                return Integer.parseInt(rotationAngleString);

            } catch (NumberFormatException ex) {}
        }

        return 0;
    }

    /**
     * Parses the response from the param.cgi with given parameters and returns if the given video source can be auto focused by the image service.
     *
     * @param videoSourceNumber The number of the video source.
     * @return True if auto focus can be performed.
     */
    public boolean parseAutoFocusSupport(int videoSourceNumber) {

        // The PTZ support index is one-based while video sources are zero-based. Source 0 maps to
        // "S1".
        int cameraNumber = videoSourceNumber + 1;

        String autoFocusSupport = parameterMap.get(VapixConstants.PARAM_PTZ_SUPPORT_AUTO_FOCUS.replace("*", "S" + cameraNumber));

        return parseBoolean(autoFocusSupport);
    }

    /**
     * Parses the response from the param.cgi with given parameters and returns a String telling if
     * anonymous users are allowed to at least view the stream.
     *
     * @return The value of the anonymous viewer parameter, or null if it is missing.
     */
    public String parseAnonymousViewer() {

        return parameterMap.get(VapixConstants.PARAM_ANONYMOUS_VIEWER_ACTIVE);
    }

    /**
     * Parses the response from the param.cgi to get the Firmware Version.
     *
     * @return The firmware version.
     */
    public String parseFirmwareVersion() {

        return parameterMap.get(VapixConstants.PARAM_FIRMWARE_VERSION);
    }

    /**
     * Parses the response from the param.cgi to get the video resolutions for a video source (camera/sensor).
     *
     * @param videoSourceNumber The number of the video source to get the resolutions for.
     * @return A list of {@link com.dortedex.lib.data.Size resolution objects} for the video source.
     */
    public List<Size> parseResolutions(int videoSourceNumber) {

        // Falls back to the device-wide resolution list when no per-source list exists. If both
        // are missing, the split below throws NullPointerException.
        String resolutionsString = parameterMap.get(VapixConstants.PARAM_IMAGE_RESOLUTION_IMAGE.replace("*", "I" + videoSourceNumber));

        if (resolutionsString == null) {

            resolutionsString = parameterMap.get(VapixConstants.PARAM_IMAGE_RESOLUTION_GENERAL);
        }

        String[] resolutionStrings = resolutionsString.split(",");

        List<Size> resolutions = new ArrayList<Size>();

        // The detected video mode may be null when the parameter is absent, and it is passed
        // through as is.
        String videoMode = parseVideoMode(videoSourceNumber);

        for (String resolutionString : resolutionStrings) {

            // Entries that ResolutionUtils cannot parse for this video mode return null and are
            // left out, so the list can be empty.
            Size resolution = ResolutionUtils.parseResolution(resolutionString, videoMode);

            if (resolution != null)
                resolutions.add(resolution);
        }

        return resolutions;
    }

    /**
     * Parses the response from the param.cgi with given parameters and returns a String with the detected video
     * type for a given video source.
     *
     * @param videoSourceNumber The number of the video source.
     * @return The detected video mode as a string. Eg. "PAL"
     */
    public String parseVideoMode(int videoSourceNumber) {

        return parameterMap.get(VapixConstants.PARAM_IMAGE_SOURCE_DETECTED_TYPE.replace("*", "I" + videoSourceNumber));
    }

    /**
     * Parses the response from the param.cgi to get the aspect ratio of the sensor.
     *
     * @return The aspect ratio of the sensor / capture mode as a String. If no aspect ratio could be found
     * null is returned.
     */
    public String parseSensorAspectRatio() {

        return parameterMap.get(VapixConstants.PARAM_IMAGE_SOURCE_SENSOR_ASPECT_RATIO);
    }

    /**
     * Parses the response from the param.cgi to get the capture mode.
     *
     * @return The capture mode value of the camera. If no capture mode could be found null is returned.
     */
    public String parseSensorCaptureMode() {

        return parameterMap.get(VapixConstants.PARAM_IMAGE_SOURCE_SENSOR_CAPTURE_MODE);
    }

    /**
     * Parses the response from the param.cgi to get if the OpticsSetupFocus is supported.
     *
     * @return True if the OpticsSetupFocus handle change of capture mode. False otherwise.
     */
    public boolean parseOpticsSetupFocusSupported() {

        return parseBoolean(parameterMap.get(VapixConstants.PARAM_OPTICS_SETUP_FOCUS));
    }

    /**
     * Parses the response from the param.cgi to get capture frequency.
     *
     * @return The capture frequency as a String. E.g "60". If no frequency could be found null is returned.
     */
    public String parseCaptureFrequency() {

        return parameterMap.get(VapixConstants.PARAM_IMAGE_SOURCE_CAPTURE_FREQUENCY);
    }

    /**
     * Parses the response from the param.cgi and returns if the capture frequency is set.
     *
     * @return True if capture frequency is set or the parameter is missing. False otherwise.
     */
    public boolean parseCaptureFrequencySet() {

        return vapixSetParamToBoolean(parameterMap.get(VapixConstants.PARAM_CAPTURE_FREQUENCY_SET));

    }

    /**
     * Parses the response from the param.cgi and returns if the capture mode is set.
     *
     * @return true if capture mode is set or the parameter is missing. false otherwise.
     */
    public boolean parseCaptureModeSet() {

        return vapixSetParamToBoolean(parameterMap.get(VapixConstants.PARAM_CAPTURE_MODE_SET));
    }

    /**
     * Parses the response from the param.cgi and returns if the root password is set.
     *
     * @return true if root password is set or the parameter is missing. false otherwise.
     */
    public boolean parseRootPasswordSet() {

        return vapixSetParamToBoolean(parameterMap.get(VapixConstants.PARAM_ROOT_PASSWORD_SET));
    }

    /**
     * Renames the suffix and request the value for that key. E.g. changes from "root.StreamProfile.S0.Name"
     * to "root.StreamProfile.S0.Parameters" and retrieves the value.
     *
     * @param originalKey  The key to modify.
     * @param oldParamPart The parameter's suffix to replace.
     * @param newParamPart The replacement for the modified suffix.
     * @return The value of the modified parameter's name.
     */
    protected String getRelatedParamValue(String originalKey, String oldParamPart, String newParamPart) {

        // String.replace substitutes every occurrence of oldParamPart, not only the trailing one.
        String newKey = originalKey.replace(oldParamPart, newParamPart);

        return parameterMap.get(newKey);
    }

    /**
     * Returns a boolean object based on the String representation of the Response from the param.cgi that can
     * take the values, "yes"/"no" or "true"/"false". If neither is the case, false will be returned.
     *
     * @param booleanStr The string to convert to a boolean.
     * @return True if "yes" or the parseBoolean(String) method returns true. False otherwise.
     */
    protected boolean parseBoolean(String booleanStr) {

        boolean value = false;

        if (booleanStr != null) {

            // Accepts "yes" in any case, then defers to Boolean.parseBoolean, which accepts only
            // "true" in any case. Everything else, including "no", is false.
            if (VapixConstants.PARAM_VALUE_YES.equalsIgnoreCase(booleanStr)) {

                value = true;

            } else {

                value = Boolean.parseBoolean(booleanStr);
            }
        }

        return value;
    }

    /**
     * Parses a string value to a double.
     *
     * @param doubleStr The string to parse.
     * @return The parsed double. Returns 0 as a default value.
     */
    protected double parseDouble(String doubleStr) {

        double d = 0;

        try {
            // A null input, a missing key, throws NullPointerException from Double.parseDouble
            // rather than NumberFormatException, so both keep the default.
            d = Double.parseDouble(doubleStr);

        } catch (NumberFormatException | NullPointerException ex) {

            // If not a number - keep default value
        }

        return d;
    }

    /**
     * Parses a string value to a long.
     *
     * @param longStr The string to parse.
     * @return The parsed long. Returns 0 as a default value.
     */
    protected long parseLong(String longStr) {

        long l = 0;

        try {

            // Long.parseLong throws NumberFormatException on null, so a missing key yields 0.
            l = Long.parseLong(longStr);

        } catch (NumberFormatException e) {

            // If not a number - keep default value
        }

        return l;
    }

    /**
     * Parses the parameter values from the response into the parameterMap for easy access
     * when values are needed.
     *
     * @param response The parameter response from the param.cgi API.
     */
    private void parseToMap(String response) {

        // A null response makes the Scanner constructor throw, so the constructor requires a
        // non-null response.
        Scanner scanner = new Scanner(response);

        while (scanner.hasNextLine()) {

            // Splits on the first "=" only, so values that contain "=" are kept whole. Lines with
            // no "=" are ignored. A repeated key keeps its last value. Keys are case-sensitive, so
            // every lookup must use the device's exact casing.
            String[] keyValue = scanner.nextLine().split("=", 2);

            if (keyValue.length == 2) {

                parameterMap.put(keyValue[0], keyValue[1]);
            }
        }

        scanner.close();
    }


    /**
     * Convert the firmware version to major and minor and check if it is older than 5.50.
     *
     * @param cameraFirmwareVersion The firmware version in the format major.minor.
     * @return true if the firmware is older than 5.50, false otherwise or if the version is malformed.
     * @throws NumberFormatException if a version number is too large to be parsed.
     */
    private boolean isFirmwareOlderThan550(String cameraFirmwareVersion) throws NumberFormatException {

        boolean isOlder = false;

        Pattern firmwarePattern = Pattern.compile("(\\d+)\\.(\\d+).*");

        // A null version throws here. Only a malformed but non-null string takes the logged false
        // path.
        Matcher matcher = firmwarePattern.matcher(cameraFirmwareVersion);

        if (!matcher.matches()) {

            Log.d("Malformed firmware:" + cameraFirmwareVersion);

        } else {

            // Unbounded digit groups can exceed int range, which throws NumberFormatException as
            // declared.
            int majorVersion = Integer.valueOf(matcher.group(1));

            int minorVersion = Integer.valueOf(matcher.group(2));

            final int minimumMajorFirmwareVersion = 5;
            final int minimumMinorFirmwareVersion = 50;

            // Compares major first, then minor as an integer. For example, "5.40" is older,
            // "5.100" is not older, and "4.99" is older.
            if (majorVersion < minimumMajorFirmwareVersion) {

                isOlder = true;

            } else if (majorVersion == minimumMajorFirmwareVersion && minorVersion < minimumMinorFirmwareVersion) {
                isOlder = true;
            }
        }

        return isOlder;
    }

    /**
     * Return the boolean value based on the how the VAPIX .set parameter was set.
     *
     * @param setParamString the VAPIX parameter as a string.
     * @return true if setParamString was null OR parses to true, e.g "yes"/"true" else false.
     */
    private boolean vapixSetParamToBoolean(String setParamString) {

        // A missing .set parameter counts as set, so callers treat absence as true, unlike
        // parseBoolean, which treats null as false.
        return (setParamString == null) ? true : parseBoolean(setParamString);
    }
}
