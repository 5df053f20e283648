/*
 * Turns the camera's parameter listing, held in the inherited parameterMap, into WIT camera
 * objects. parseVideoSources asks the parent for the source count, uses parseEnabledImageViews to
 * pick the enabled image views, and builds one VideoSource per view from the parent's per-source
 * parsers. parseNetworkSettings reads the Network keys straight into a NetworkSettings.
 */
package com.dortedex.wit.vapix;

import com.dortedex.lib.data.Size;
import com.dortedex.lib.util.Log;
import com.dortedex.lib.vapix.ParametersParser;
import com.dortedex.wit.camera.NetworkSettings;
import com.dortedex.wit.camera.VideoSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wit specific Parser class.
 * Extends its parent class with adaptations for the WIT application.
 */
public class WitParametersParser extends ParametersParser {
    /**
     * Swapped in for the Name part of an image key by getRelatedParamValue to reach that view's
     * Enabled entry.
     */
    private static final String PROFILE_KEY_ENABLED_PART = "Enabled";

    /**
     * Group 1 holds the view digits and may be empty; root.Image.I2.Name yields 2, and because .*
     * comes before Name, deeper keys under the same view that end in Name match as well.
     */
    private Pattern imageNamePattern = Pattern.compile("^root\\.Image\\.I(\\d*)\\..*Name$");

    public WitParametersParser(String paramCgiResponse) {
        super(paramCgiResponse);
    }

    public List<VideoSource> parseVideoSources() {
        List<VideoSource> list;

        try {
            list = new ArrayList<>();

            int maxNumberOfVideoSources = parseNumberOfVideoSources();
            if (maxNumberOfVideoSources > 0) {
                // Check which video sources are enabled
                Map<Integer, String> imageViewsMap = parseEnabledImageViews(maxNumberOfVideoSources);
                // Create VideoSource objects for each enabled view
                for (Map.Entry<Integer, String> imageNumberAndName : imageViewsMap.entrySet()) {
                    // The TreeMap hands views over in ascending number, so the list comes out
                    // ordered by view number.
                    int videoSourceNumber = imageNumberAndName.getKey();
                    int imageRotationAngle = parseImageRotationAngle(videoSourceNumber);
                    List<Size> resolutions = parseResolutions(videoSourceNumber);
                    String videoMode = parseVideoMode(videoSourceNumber);

                    VideoSource videoSource = new VideoSource(videoSourceNumber, imageNumberAndName.getValue(),
                            imageRotationAngle, resolutions, videoMode);
                    list.add(videoSource);
                }
            }
        } catch (NumberFormatException e) {
            // Any NumberFormatException in the block ends here, including one from
            // Integer.parseInt on an over-long view number; null means a parse failure, while an
            // empty list means a non-positive count or no enabled views.
            Log.e("Unable to parse the number of video sources for camera with serial number: " +
                    parseSerialNumber() + "\n" + e.getMessage());
            list = null;
        }

        return list;
    }

    public NetworkSettings parseNetworkSettings() {
        String bootProtoString                  = parameterMap.get("Network.BootProto");
        boolean resolverObtainFromDhcp          = parseBoolean(parameterMap.get("Network.Resolver.ObtainFromDHCP"));
        boolean volatileHostNameObtainFromDhcp  = parseBoolean(parameterMap.get("Network.VolatileHostName.ObtainFromDHCP"));

        // DHCP is reported only when BootProto equals dhcp ignoring case and both ObtainFromDHCP
        // flags parse as true.
        boolean isDhcp = "dhcp".equalsIgnoreCase(bootProtoString) && resolverObtainFromDhcp && volatileHostNameObtainFromDhcp;
        String defaultRouterAddress    = parameterMap.get("Network.Routing.DefaultRouter");
        String ipAddress               = parameterMap.get("Network.eth0.IPAddress");
        String subnetMask              = parameterMap.get("Network.eth0.SubnetMask");
        NetworkSettings networkSettings = new NetworkSettings(isDhcp, ipAddress, subnetMask, defaultRouterAddress);

        return networkSettings;
    }

    private Map<Integer, String> parseEnabledImageViews(int maxNumberOfVideoSources) {
        Map<Integer, String> imageViewsMap = new TreeMap<>();

        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            Matcher matcher = imageNamePattern.matcher(entry.getKey());
            if (matcher.find()) {
                String imageViewNumberStr = matcher.group(1);

                // Skip if there is no view number
                if (imageViewNumberStr.isEmpty()) {
                    // root.Image.I.Name gives an empty group, which Integer.parseInt would reject.
                    continue;
                }

                int imageViewNumber = Integer.parseInt(imageViewNumberStr);

                // Check if the view is enabled
                String imageEnabledStr =
                        getRelatedParamValue(entry.getKey(), "Name", PROFILE_KEY_ENABLED_PART);
                // A view with no Enabled entry counts as enabled while the maximum is positive,
                // which the only caller ensures; otherwise the flag must parse as true.
                if ((maxNumberOfVideoSources > 0 && imageEnabledStr == null) || parseBoolean(imageEnabledStr)) {
                    // Two matching keys for one view number overwrite, so the later entry in
                    // parameterMap's iteration wins.
                    imageViewsMap.put(imageViewNumber, entry.getValue());
                }
            }
        }
        return imageViewsMap;
    }
}
