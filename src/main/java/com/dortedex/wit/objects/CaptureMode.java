package com.dortedex.wit.objects;

/**
 * A capture mode that a camera offers: the identifier the camera takes and the text shown for it.
 */
public class CaptureMode {

    private String identifier;
    private String text;

    public CaptureMode(String identifier, String text) {
        this.identifier = identifier;
        this.text = text;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getText() {
        return text;
    }
}
