/*
 * Top-level Simple XML mapping for a recording list response, whose root element carries a
 * required noNamespaceSchemaLocation attribute and one required recordings child.
 */
package com.dortedex.lib.vapix.xml.recording.list1;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root element's name must be exactly Root.
 */
@Root(name = "Root")
public class RecordingList1 {
    @Attribute
    private String noNamespaceSchemaLocation;
    
    @Element
    private Recordings recordings;
    
    public RecordingList1() {
    }
    
    public Recordings getRecordings() {
        return recordings;
    }
    
    @Override
    public String toString() {
        return "RecordingList1 [noNamespaceSchemaLocation=" + noNamespaceSchemaLocation + ", recordings=" + recordings + "]";
    }
}
