/*
 * Holds two required count attributes and the recording entries, which sit directly inside the
 * element with no wrapper; the counts are read as given and never checked against the list size.
 */
package com.dortedex.lib.vapix.xml.recording.list1;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class Recordings {
    @Attribute
    private int totalnumberofrecordings;
    
    @Attribute
    private int numberofrecordings;
    
    @ElementList(inline = true, required = false)
    private List<Recording> recording;
    
    public Recordings() {
    }
    
    public int getTotalNumberOfRecordings() {
        return totalnumberofrecordings;
    }
    
    public int getNumberOfRecordings() {
        return numberofrecordings;
    }
    
    /**
     * When there are no entries, the field stays null and a fresh empty list is returned, so
     * callers can loop without a null check.
     */
    public List<Recording> getRecordingList() {
        return recording == null ? new ArrayList<Recording>() : recording;
    }
    
    @Override
    public String toString() {
        return "Recordings [totalnumberofrecordings=" + totalnumberofrecordings + ", numberofrecordings=" + numberofrecordings + ", recording=" + recording + "]";
    }
}
