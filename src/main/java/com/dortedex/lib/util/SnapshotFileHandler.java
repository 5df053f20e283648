package com.dortedex.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps snapshot images as files in the app's cache directory, one file per identifier.
 */
public class SnapshotFileHandler {

    private static final String SNAPSHOT_DIR = "snapshots";
    private static final String SNAPSHOT_EXTENSION = ".jpg";

    private File snapshotDir;

    public SnapshotFileHandler(Context context) {
        snapshotDir = new File(context.getCacheDir(), SNAPSHOT_DIR);
    }

    /**
     * Writes the stream to the identifier's file, replacing an earlier one. It is written under
     * another name first, so a reader never finds the file half written. Returns false when
     * writing fails.
     */
    public boolean saveSnapshotToFile(String identifier, InputStream in) {
        snapshotDir.mkdirs();
        File partFile = null;
        OutputStream out = null;
        try {
            partFile = File.createTempFile(identifier, null, snapshotDir);
            out = new FileOutputStream(partFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            out = null;
            return partFile.renameTo(getFile(identifier));
        } catch (IOException e) {
            Log.exception(e);
            if (partFile != null) {
                partFile.delete();
            }
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes the identifier's file, scaled down by a power of two to no less than the given size.
     * Returns null when there is no file or it can't be decoded.
     */
    public Bitmap decodeBitmapFromFile(String identifier, int width, int height) {
        String path = getFile(identifier).getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Removes all stored snapshots.
     */
    public void reset() {
        File[] files = snapshotDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File getFile(String identifier) {
        return new File(snapshotDir, identifier + SNAPSHOT_EXTENSION);
    }
}
