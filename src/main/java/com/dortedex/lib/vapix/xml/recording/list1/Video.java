/*
 * Simple XML mapping for a video element's attributes; all five are required, so a missing one
 * fails deserialization.
 */
package com.dortedex.lib.vapix.xml.recording.list1;

import org.simpleframework.xml.Attribute;

public class Video {
    @Attribute
    private String mimetype;
    
    /**
     * Width and height are parsed as ints, so a non-numeric value fails the parse; framerate and
     * resolution below stay raw strings.
     */
    @Attribute
    private int width;
    
    @Attribute
    private int height;
    
    @Attribute
    private String framerate;
    
    @Attribute
    private String resolution;
    
    public Video() {
    }
    
    public String getMimetype() {
        return mimetype;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public String getFramerate() {
        return framerate;
    }
    
    public String getResolution() {
        return resolution;
    }
    
    @Override
    public String toString() {
        return "Video [mimetype=" + mimetype + ", width=" + width + ", height=" + height + ", framerate=" + framerate + ", resolution=" + resolution + "]";
    }
}
