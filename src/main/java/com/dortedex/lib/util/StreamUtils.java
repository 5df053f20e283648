package com.dortedex.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for reading streams.
 */
public class StreamUtils {

    /**
     * Reads the stream to its end, leaving it open. Returns null when reading fails.
     */
    public static String toString(InputStream in, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(charset);
        } catch (IOException e) {
            Log.exception(e);
            return null;
        }
    }
}
