/*
 * Simple XML mapping for an audio element's mimetype, bitrate and samplerate attributes, all kept
 * as raw strings with no numeric parsing; each attribute is required, so a missing one fails
 * deserialization.
 */
package com.dortedex.lib.vapix.xml.recording.list1;

import org.simpleframework.xml.Attribute;

public class Audio {
    @Attribute
    private String mimetype;
    
    @Attribute
    private String bitrate;
    
    @Attribute
    private String samplerate;
    
    public Audio() {
    }
    
    public String getMimetype() {
        return mimetype;
    }
    
    public String getBitrate() {
        return bitrate;
    }
    
    public String getSamplerate() {
        return samplerate;
    }
    
    @Override
    public String toString() {
        return "Audio [mimetype=" + mimetype + ", bitrate=" + bitrate + ", samplerate=" + samplerate + "]";
    }
}
