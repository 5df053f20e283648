/*
 * Values are matched by exact name when the type attribute is parsed.
 */
package com.dortedex.lib.vapix.xml.recording.list1;

public enum RecordingType {
    triggered, scheduled, continuous
}
