package com.dortedex.lib.util;

import com.dortedex.lib.data.AnalogResolutionMapping;
import com.dortedex.lib.data.Size;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between resolution strings and {@link Size} objects.
 */
public class ResolutionUtils {

    private static final Pattern RESOLUTION_PATTERN = Pattern.compile("(\\d+)x(\\d+)");

    /**
     * The analog resolution names, e.g. "4cif", with their PAL and NTSC sizes.
     */
    private static final Map<String, AnalogResolutionMapping> ANALOG_RESOLUTIONS = new HashMap<String, AnalogResolutionMapping>();

    static {
        ANALOG_RESOLUTIONS.put(AnalogResolutionMapping.ANALOG_RESOLUTION_QCIF, new AnalogResolutionMapping(
                AnalogResolutionMapping.ANALOG_RESOLUTION_QCIF_PAL, AnalogResolutionMapping.ANALOG_RESOLUTION_QCIF_NTSC));
        ANALOG_RESOLUTIONS.put(AnalogResolutionMapping.ANALOG_RESOLUTION_CIF, new AnalogResolutionMapping(
                AnalogResolutionMapping.ANALOG_RESOLUTION_CIF_PAL, AnalogResolutionMapping.ANALOG_RESOLUTION_CIF_NTSC));
        ANALOG_RESOLUTIONS.put(AnalogResolutionMapping.ANALOG_RESOLUTION_2CIF, new AnalogResolutionMapping(
                AnalogResolutionMapping.ANALOG_RESOLUTION_2CIF_PAL, AnalogResolutionMapping.ANALOG_RESOLUTION_2CIF_NTSC));
        ANALOG_RESOLUTIONS.put(AnalogResolutionMapping.ANALOG_RESOLUTION_2CIF_EXPANDED, new AnalogResolutionMapping(
                AnalogResolutionMapping.ANALOG_RESOLUTION_2CIF_EXPANDED_PAL, AnalogResolutionMapping.ANALOG_RESOLUTION_2CIF_EXPANDED_NTSC));
        ANALOG_RESOLUTIONS.put(AnalogResolutionMapping.ANALOG_RESOLUTION_4CIF, new AnalogResolutionMapping(
                AnalogResolutionMapping.ANALOG_RESOLUTION_4CIF_PAL, AnalogResolutionMapping.ANALOG_RESOLUTION_4CIF_NTSC));
        ANALOG_RESOLUTIONS.put(AnalogResolutionMapping.ANALOG_RESOLUTION_D1, new AnalogResolutionMapping(
                AnalogResolutionMapping.ANALOG_RESOLUTION_D1_PAL, AnalogResolutionMapping.ANALOG_RESOLUTION_D1_NTSC));
        ANALOG_RESOLUTIONS.put(AnalogResolutionMapping.ANALOG_RESOLUTION_16CIF, new AnalogResolutionMapping(
                AnalogResolutionMapping.ANALOG_RESOLUTION_16CIF_PAL, AnalogResolutionMapping.ANALOG_RESOLUTION_16CIF_NTSC));
    }

    /**
     * Returns the size with the given aspect ratio, e.g. "16:9", that has about pixelCount pixels.
     */
    public static Size resolution(String aspectRatio, int pixelCount) {
        String[] parts = aspectRatio.split(":");
        double ratio = Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
        int height = (int) Math.round(Math.sqrt(pixelCount / ratio));
        return new Size((int) Math.round(height * ratio), height);
    }

    /**
     * Returns the size as "<width>x<height>", or null for null.
     */
    public static String resolutionString(Size size) {
        return size != null ? size.stringRepresentation() : null;
    }

    /**
     * Parses a "<width>x<height>" string, e.g. "640x480". Returns null when it is not one.
     */
    public static Size parseResolution(String resolution) {
        if (resolution == null) {
            return null;
        }
        Matcher matcher = RESOLUTION_PATTERN.matcher(resolution.trim());
        if (!matcher.matches()) {
            return null;
        }
        return new Size(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
    }

    /**
     * Like {@link #parseResolution(String)}, but also takes the analog names, e.g. "4cif", whose
     * size depends on the video mode, "pal" or "ntsc" in any case. An analog name with another
     * video mode gives null.
     */
    public static Size parseResolution(String resolution, String videoMode) {
        Size size = parseResolution(resolution);
        if (size == null && resolution != null) {
            AnalogResolutionMapping mapping = ANALOG_RESOLUTIONS.get(resolution.trim().toLowerCase(Locale.US));
            if (mapping != null) {
                if (AnalogResolutionMapping.ANALOG_VIDEO_MODE_PAL.equalsIgnoreCase(videoMode)) {
                    size = parseResolution(mapping.getPalValue());
                } else if (AnalogResolutionMapping.ANALOG_VIDEO_MODE_NTSC.equalsIgnoreCase(videoMode)) {
                    size = parseResolution(mapping.getNtscValue());
                }
            }
        }
        return size;
    }
}
