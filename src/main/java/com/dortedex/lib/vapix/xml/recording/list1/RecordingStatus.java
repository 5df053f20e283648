/*
 * Values are matched by exact name when the status attribute is parsed.
 */
package com.dortedex.lib.vapix.xml.recording.list1;

public enum RecordingStatus {
    recording, completed, unknown
}
