package com.dortedex.lib.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

/**
 * Names and places media files, such as snapshots, where the gallery finds them.
 */
public class MediaHelper {

    /**
     * Returns a file name without extension, e.g. "accc8e000001_0_1700000000000".
     */
    public static String getFilename(String identifier, long time) {
        return identifier + "_" + time;
    }

    /**
     * Returns the folder of that name in the public Pictures directory, created if missing.
     */
    public static File getMediaDir(String name) {
        File mediaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        if (!mediaDir.mkdirs() && !mediaDir.isDirectory()) {
            Log.e("Could not create " + mediaDir.getAbsolutePath());
        }
        return mediaDir;
    }

    /**
     * Lets the media scanner add the file, so that the gallery shows it.
     */
    public static void scanMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
