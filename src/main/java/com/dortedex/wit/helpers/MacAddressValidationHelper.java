/*
 * Tests whether a MAC address string falls in either of two fixed vendor prefixes, each written as
 * a regular expression. The patterns accept lowercase hex only, and each colon is independently
 * optional, so both colon-separated and bare twelve-digit forms match, while uppercase or
 * hyphenated input does not.
 */
package com.dortedex.wit.helpers;

import java.util.regex.Pattern;

public class MacAddressValidationHelper {

    private static final Pattern OLD_AXIS_MAC_RANGE_PATTERN = Pattern.compile("^00(:)?40(:)?8c(:)?[a-f0-9]{2}(:)?[a-f0-9]{2}(:)?[a-f0-9]{2}$");
    private static final Pattern NEW_AXIS_MAC_RANGE_PATTERN = Pattern.compile("^ac(:)?cc(:)?8e(:)?[a-f0-9]{2}(:)?[a-f0-9]{2}(:)?[a-f0-9]{2}$");

    private static final Pattern[] AXIS_MAC_RANGE_PATTERNS = {
            OLD_AXIS_MAC_RANGE_PATTERN,
            NEW_AXIS_MAC_RANGE_PATTERN
    };

    static public boolean isAxisMacRange(String macAddress) {
        for (Pattern macRangePattern : AXIS_MAC_RANGE_PATTERNS) {
            if (isMatch(macRangePattern, macAddress)) {
                return true;
            }
        }
        return false;
    }

    static public boolean isNewAxisMacRange(String macAddress) {
        return isMatch(NEW_AXIS_MAC_RANGE_PATTERN, macAddress);
    }

    static private boolean isMatch(Pattern pattern, String string) {
        // Because every pattern is anchored with ^ and $, find matches only the whole string.
        return pattern.matcher(string).find();
    }
}
