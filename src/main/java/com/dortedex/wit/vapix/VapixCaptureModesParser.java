/*
 * Pulls capture modes out of a text response with regular expressions rather than a full XML
 * parse. parse reads the stream as UTF-8 and finds each opening entry tag, then parseCaptureMode
 * turns a tag that has a numeric value and a niceValue into a CaptureMode. Tags that do not fit
 * are skipped. parse returns null only when the stream yields no string, and an empty list when no
 * tag fits.
 */
package com.dortedex.wit.vapix;

import com.dortedex.lib.util.StreamUtils;
import com.dortedex.wit.objects.CaptureMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VapixCaptureModesParser {

    private final static Pattern ENTRY_TAG_PATTERN =
            Pattern.compile("<entry [^>]*>", Pattern.MULTILINE);

    /**
     * Group 1 matches the digits of the value. The value attribute must come before niceValue in
     * the tag.
     */
    private final static Pattern ENTRY_VALUES_PATTERN = Pattern.compile(
            "value=\"(\\d+)\"[^>]*niceValue=\"([^\"]*)\"[^>]*>");

    public List<CaptureMode> parse(InputStream response) {
        String responseString = StreamUtils.toString(response, "UTF-8");
        List<CaptureMode> captureModes = null;

        if  (responseString != null) {
            captureModes = new ArrayList<>();
            Matcher matcher = ENTRY_TAG_PATTERN.matcher(responseString);

            while (matcher.find()) {
                String entryString = matcher.group(0);
                CaptureMode captureMode = parseCaptureMode(entryString);
                if (captureMode != null) {
                    captureModes.add(captureMode);
                }
            }
        }

        return captureModes;
    }

    private CaptureMode parseCaptureMode(String entryString) {
        CaptureMode captureMode = null;
        Matcher matcher = ENTRY_VALUES_PATTERN.matcher(entryString);

        if (matcher.find()) {
            String identifierString = matcher.group(1);
            String text = matcher.group(2);

            if (identifierString != null && text != null) {
                // For <entry value="3" niceValue="1080p"> the mode gets identifier "3" and text
                // "1080p".
                captureMode = new CaptureMode(identifierString, text);
            }
        }

        return captureMode;
    }
}
