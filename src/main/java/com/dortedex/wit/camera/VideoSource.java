/*
 * Maps one camera video source to and from rows of the VIDEO_SOURCE content provider table, where
 * a row is found by camera serial number plus video source number. Reads go through
 * cursorToVideoSource, and save writes back by first counting matching rows and then updating or
 * inserting. delete, get, getAll and deleteAll reuse the same where clauses. Instance writes lock
 * on getClass() and the static methods are static synchronized, so for VideoSource objects all of
 * them share one class monitor. Resolutions are stored as a single joined string, and the
 * snapshot-fetch flag stays in memory only.
 */
package com.dortedex.wit.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortedex.lib.data.Size;
import com.dortedex.lib.util.Log;
import com.dortedex.lib.util.ResolutionUtils;
import com.dortedex.lib.util.StringSeparationUtils;
import com.dortedex.wit.Contract;
import com.dortedex.wit.WitApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A video source of one camera, persisted in the VIDEO_SOURCE content provider table and keyed
 * there by the camera serial number plus the video source number.
 */
public class VideoSource {

    public final static String KEY = "videoSource";

    /**
     * Together with the camera serial number passed to each method, this forms the row key in
     * every where clause, written as a decimal string by Integer.toString.
     */
    private int videoSourceNumber;
    private String name;
    // Do not save this state between sessions.
    private boolean isSnapshotFetchRequestFinished;

    private int currentRotationAngle;
    /**
     * Saved as one string joined from each Size's stringRepresentation and split back into Size
     * objects by cursorToVideoSource.
     */
    private List<Size> resolutions;
    /**
     * Stored as is in the video_mode column; any non-null value makes isAnalog return true.
     */
    private String videoMode;
    // Indicates if there is a snapshot on file for this video source.
    private boolean snapshotExistsOnFile;

    /**
     * Both snapshot flags start false. The resolutions list is kept by reference, so later changes
     * by the caller show through this object.
     */
    public VideoSource(
            int videoSourceNumber,
            String name,
            int currentRotationAngle,
            List<Size> resolutions,
            String videoMode) {
        this.videoSourceNumber = videoSourceNumber;
        this.name = name;
        this.currentRotationAngle = currentRotationAngle;
        this.resolutions = resolutions;
        this.videoMode = videoMode;
    }

    /**
     * Returns true once a row holds these values. It returns false when the update touches a count
     * of rows other than one, or when insert yields a null URI. The boolean flags aren't bound to
     * the key, so they go into the row on both paths.
     */
    public boolean save(String cameraSerialNumber) {
        synchronized(getClass()) {
            ContentValues values = new ContentValues();

            values.put("camera_serial_number", cameraSerialNumber);
            values.put("video_source_number", videoSourceNumber);
            values.put("name", name);
            values.put("current_rotation_angle", currentRotationAngle);
            values.put("resolutions", StringSeparationUtils.joinObjects(resolutions, "stringRepresentation"));
            // cursorToVideoSource reads this column back as an int and treats only 1 as true.
            values.put("snapshot_exists_on_file", snapshotExistsOnFile);
            values.put("video_mode", videoMode);

            ContentResolver contentResolver = WitApplication.getContext()
                    .getContentResolver();
            Cursor cursor = contentResolver.query(
                    Contract.VIDEO_SOURCE.CONTENT_URI,
                    null,
                    "camera_serial_number = ? AND video_source_number = ?",
                    new String[] {cameraSerialNumber, Integer.toString(videoSourceNumber)},
                    null);
            // The cursor is closed before the update or insert, because only its row count is
            // needed to choose between them.
            int count;
            try {
                count = cursor.getCount();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Only exactly one match takes the update path; any other count, zero included, leads
            // to an insert.
            if (count == 1) {
                // Found the video source to update.
                int rowsUpdated = contentResolver.update(
                        Contract.VIDEO_SOURCE.CONTENT_URI,
                        values,
                        "camera_serial_number = ? AND video_source_number = ?",
                        new String[] {cameraSerialNumber, Integer.toString(videoSourceNumber)});

                if (rowsUpdated != 1) {
                    Log.e("Error updating video source in ContentProvider.");
                    return false;
                }
            } else {
                Uri uri = contentResolver.insert(Contract.VIDEO_SOURCE.CONTENT_URI, values);
                if (uri == null) {
                    Log.e("Error inserting video source to ContentProvider.");
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns false and logs when the number of deleted rows isn't one, which includes zero when
     * no row matches this key.
     */
    public boolean delete(String cameraSerialNumber) {
        synchronized(getClass()) {
            ContentResolver contentResolver = WitApplication
                    .getContext().getContentResolver();

            int rowsDeleted = contentResolver.delete(
                    Contract.VIDEO_SOURCE.CONTENT_URI,
                    "camera_serial_number = ? AND video_source_number = ?",
                    new String[] {cameraSerialNumber, Integer.toString(videoSourceNumber)});

            if (rowsDeleted != 1) {
                Log.e("Error deleting camera in ContentProvider.");
                return false;
            }
            return true;
        }
    }

    /**
     * Returns null when no row or more than one row matches. moveToFirst runs first, so
     * cursorToVideoSource reads the first row. The finally block closes the cursor even after an
     * early return.
     */
    public static synchronized VideoSource get(String cameraSerialNumber, int videoSourceNumber) {
        ContentResolver contentResolver = WitApplication.getContext().getContentResolver();

        Cursor cursor = contentResolver.query(
                Contract.VIDEO_SOURCE.CONTENT_URI,
                null,
                "camera_serial_number = ? AND video_source_number = ?",
                new String[] {cameraSerialNumber, Integer.toString(videoSourceNumber)},
                null);
        try {
            if (cursor.moveToFirst() && cursor.getCount() == 1) {
                return VideoSource.cursorToVideoSource(cursor);
            } else {
                Log.e("Error finding video source in ContentProvider, " +
                        "camera serial number = " + cameraSerialNumber + ", " +
                        "video source number = " + videoSourceNumber);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns null rather than an empty list when the camera has no rows. The sort order is null,
     * so rows come in the provider's default order.
     */
    public static synchronized List<VideoSource> getAll(String cameraSerialNumber) {
        ContentResolver contentResolver = WitApplication.getContext().getContentResolver();

        Cursor cursor = contentResolver.query(
                Contract.VIDEO_SOURCE.CONTENT_URI,
                null,
                "camera_serial_number = ?",
                new String[] {cameraSerialNumber},
                null);

        try {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                List<VideoSource> videoSources = new ArrayList<VideoSource>();
                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row, which a while(moveToNext) loop would skip.
                do {
                    videoSources.add(VideoSource.cursorToVideoSource(cursor));
                } while (cursor.moveToNext());
                return videoSources;
            } else {
                Log.e("Error finding any video source in ContentProvider, " +
                        "camera serial number = " + cameraSerialNumber);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Removes every row of the camera; the deleted row count isn't checked or returned.
     */
    public static synchronized void deleteAll(String cameraSerialNumber) {
        ContentResolver contentResolver = WitApplication
                .getContext().getContentResolver();

        contentResolver.delete(
                Contract.VIDEO_SOURCE.CONTENT_URI,
                "camera_serial_number = ?",
                new String[] {cameraSerialNumber});
    }

    public boolean isSnapshotFetchRequestFinished() {
        return isSnapshotFetchRequestFinished;
    }

    /**
     * True whenever a video mode is set, whatever its text, including an empty string.
     */
    public boolean isAnalog() {
        return videoMode != null;
    }

    public void setSnapshotFetchRequestFinished(boolean isSnapshotFetchRequestFinished) {
        this.isSnapshotFetchRequestFinished = isSnapshotFetchRequestFinished;
    }

    public int getVideoSourceNumber() {
        return videoSourceNumber;
    }

    public String getName() {
        return name;
    }

    public int getCurrentRotationAngle() {
        return currentRotationAngle;
    }

    public void setCurrentRotationAngle(int currentRotationAngle) {
        this.currentRotationAngle = currentRotationAngle;
    }

    public List<Size> getResolutions() {
        return resolutions;
    }

    public void setResolutions(List<Size> resolutions) {
        this.resolutions = resolutions;
    }

    public String getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(String videoMode) {
        this.videoMode = videoMode;
    }

    public boolean snapshotExistsOnFile() {
        return snapshotExistsOnFile;
    }

    public void setSnapshotExistsOnFile(boolean snapshotExistsOnFile) {
        this.snapshotExistsOnFile = snapshotExistsOnFile;
    }

    @Override
    public String toString() {
        return "VideoSource [videoSourceNumber=" + videoSourceNumber + ", name="
                + name + ", isSnapshotFetchRequestFinished=" + isSnapshotFetchRequestFinished
                + ", currentRotationAngle=" + currentRotationAngle
                + ", resolutions=" + resolutions + ", videoMode=" + videoMode
                + ", snapshotExistsOnFile=" + snapshotExistsOnFile + "]";
    }

    /**
     * Mixes every field with the factor 31, including the in-memory snapshot-fetch flag. 1231 and
     * 1237 are the values Boolean.hashCode gives for true and false. This matches the fields
     * compared in equals, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + currentRotationAngle;
        result = prime * result
                + (isSnapshotFetchRequestFinished ? 1231 : 1237);
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result
                + ((resolutions == null) ? 0 : resolutions.hashCode());
        result = prime * result
                + (snapshotExistsOnFile ? 1231 : 1237);
        result = prime * result + ((videoMode == null) ? 0 : videoMode.hashCode());
        result = prime * result + videoSourceNumber;
        return result;
    }

    /**
     * Because classes are compared with getClass, a subclass instance is never equal to a plain
     * VideoSource. Two sources that differ only in isSnapshotFetchRequestFinished are also
     * unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VideoSource other = (VideoSource) obj;
        if (currentRotationAngle != other.currentRotationAngle)
            return false;
        if (isSnapshotFetchRequestFinished != other.isSnapshotFetchRequestFinished)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (resolutions == null) {
            if (other.resolutions != null)
                return false;
        } else if (!resolutions.equals(other.resolutions))
            return false;
        if (snapshotExistsOnFile != other.snapshotExistsOnFile)
            return false;
        if (videoMode == null) {
            if (other.videoMode != null)
                return false;
        } else if (!videoMode.equals(other.videoMode))
            return false;
        if (videoSourceNumber != other.videoSourceNumber)
            return false;
        return true;
    }

    /**
     * Expects the cursor to be positioned on a row. It builds a VideoSource from the named
     * columns, and the fetch-finished flag keeps its default of false.
     */
    private static VideoSource cursorToVideoSource(Cursor cursor) {
        // Put resolutions in container and create Objects of each resolution
        // after the split of a string. Then put the container in the VideoSource object.
        List<String> resolutionStrings = StringSeparationUtils.split(cursor.getString(
                cursor.getColumnIndex("resolutions")));

        List<Size> resolutions = new ArrayList<Size>();
        // When split returns null, resolutions stays an empty list instead of null.
        if (resolutionStrings != null) {
            for (String str : resolutionStrings) {
                resolutions.add(ResolutionUtils.parseResolution(str));
            }
        }

        VideoSource vs = new VideoSource(
                cursor.getInt(cursor
                        .getColumnIndex("video_source_number")),
                cursor.getString(cursor
                        .getColumnIndex("name")),
                cursor.getInt(cursor
                        .getColumnIndex("current_rotation_angle")),
                resolutions,
                cursor.getString(cursor
                        .getColumnIndex("video_mode")));

        // A stored 1 gives true, and 0 or any other value gives false.
        vs.setSnapshotExistsOnFile(cursor
                .getInt(cursor.getColumnIndex("snapshot_exists_on_file")) == 1);

        return vs;
    }
}
