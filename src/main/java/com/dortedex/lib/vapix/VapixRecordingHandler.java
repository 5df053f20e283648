/*
 * Turns an XML response stream into a list of recordings. The stream is parsed with the Simple XML
 * Persister into a RecordingList1, the nested recording list is pulled out, and that list is
 * forwarded to the wrapped handler.
 */
package com.dortedex.lib.vapix;

import com.dortedex.lib.util.Log;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.lib.vapix.xml.recording.list1.Recording;
import com.dortedex.lib.vapix.xml.recording.list1.RecordingList1;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

class VapixRecordingHandler implements VapixResponseHandler<InputStream> {

    private VapixResponseHandler<List<Recording>> bgHandler;

    public VapixRecordingHandler(VapixResponseHandler<List<Recording>> bgHandler) {
        this.bgHandler = bgHandler;
    }

    @Override
    public void handleResponse(InputStream xml) throws Exception {
        Serializer serializer = new Persister();
        // Parse failures throw out of handleResponse to the caller.
        RecordingList1 recordingList1 = serializer.read(RecordingList1.class, xml);

        List<Recording> recordingList = null;
        // Any level of the parsed tree may be missing. A null anywhere along the path yields an
        // empty list, so bgHandler is never given null.
        if (recordingList1 != null && recordingList1.getRecordings() != null
                && recordingList1.getRecordings().getRecordingList() != null) {
            recordingList = recordingList1.getRecordings().getRecordingList();
        } else {
            recordingList = new ArrayList<Recording>();
        }
        Log.d("recordingList.size()=" + recordingList.size());

        bgHandler.handleResponse(recordingList);
    }
}
