/*
 * Wraps android.util.Log so that messages sent through it share the one tag held in TAG, with one
 * static method per log level and one for exceptions.
 */
package com.dortedex.lib.util;

/**
 * Logging through android.util.Log under one tag.
 */
public class Log {

    private static final String TAG = "Dortedex";

    public static void v(String message) {
        android.util.Log.v(TAG, message);
    }

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void exception(Throwable throwable) {
        // String.valueOf gives the text "null" when the throwable has no message, and the
        // throwable is passed along so its stack trace is logged too.
        android.util.Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
