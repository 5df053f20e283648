/*
 * Simple XML mapping for one recording entry: twelve required attributes plus optional video and
 * audio child elements, exposed through read-only getters. Times, ids and the locked flag stay raw
 * strings, so callers must parse or compare them themselves; only the type and status attributes
 * are converted, to enums.
 */
package com.dortedex.lib.vapix.xml.recording.list1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Recording {
    @Attribute
    private String diskid;
    
    @Attribute
    private String recordingid;
    
    @Attribute
    private String starttime;
    
    @Attribute
    private String starttimelocal;
    
    @Attribute
    private String stoptime;
    
    @Attribute
    private String stoptimelocal;
    
    /**
     * Converted by constant name, so the attribute value must be exactly triggered, scheduled or
     * continuous; any other value, or a different case, fails the whole parse.
     */
    @Attribute
    private RecordingType recordingtype;
    
    @Attribute
    private String eventid;
    
    @Attribute
    private String eventtrigger;
    
    /**
     * The same enum rule holds here: only recording, completed or unknown are accepted.
     */
    @Attribute
    private RecordingStatus recordingstatus;
    
    @Attribute
    private String source;
    
    /**
     * Kept as text; no boolean parsing happens here.
     */
    @Attribute
    private String locked;
    
    /**
     * Optional: if the element is absent from the XML, this field stays null, so getVideo and
     * getAudio can return null.
     */
    @Element(required = false)
    private Video video;
    
    @Element(required = false)
    private Audio audio;
    
    public Recording() {
    }
    
    public String getDiskId() {
        return diskid;
    }
    
    public String getRecordingId() {
        return recordingid;
    }
    
    public String getStartTime() {
        return starttime;
    }
    
    public String getStartTimeLocal() {
        return starttimelocal;
    }
    
    public String getStopTime() {
        return stoptime;
    }
    
    public String getStopTimeLocal() {
        return stoptimelocal;
    }
    
    public RecordingType getRecordingType() {
        return recordingtype;
    }
    
    public String getEventId() {
        return eventid;
    }
    
    public String getEventTrigger() {
        return eventtrigger;
    }
    
    public RecordingStatus getRecordingStatus() {
        return recordingstatus;
    }
    
    public String getSource() {
        return source;
    }
    
    public String getLocked() {
        return locked;
    }
    
    public Video getVideo() {
        return video;
    }
    
    public Audio getAudio() {
        return audio;
    }
    
    @Override
    public String toString() {
        return "Recording [diskid=" + diskid + ", recordingid=" + recordingid + ", starttime=" + starttime + ", starttimelocal=" + starttimelocal + ", stoptime=" + stoptime + ", stoptimelocal=" +
                stoptimelocal + ", recordingtype=" + recordingtype + ", eventid=" + eventid + ", eventtrigger=" + eventtrigger + ", recordingstatus=" + recordingstatus + ", source=" + source + ", " +
                "locked=" + locked + ", video=" + video + ", audio=" + audio + "]";
    }
}
