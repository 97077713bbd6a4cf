/*
 * Thin static wrapper that sends all library messages to the Android log at four levels.
 */
package com.misavo.library.logging;

import android.util.Log;

/**
 * The library's log: every message goes to the platform log under one tag.
 */
public class Logger {
    /**
     * One tag for every message, so the library's log lines can be filtered together.
     */
    private static final String TAG = "MisaVo";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
