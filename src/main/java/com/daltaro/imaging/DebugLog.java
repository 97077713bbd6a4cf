/*
 * Wraps the android.util.Log calls so that each one writes only when Config.debugEnabled is true
 * and otherwise returns 0 without logging. When logging does happen, the value returned is the Log
 * call's own result. Each overload mirrors one Log method, so callers swap Log.x for DebugLog.x
 * with the same arguments.
 */
package com.daltaro.imaging;

import android.util.Log;

import com.daltaro.Config;

/**
 * DebugLog provides a wrapper around android log methods to
 * include checks for development versus release mode
 */
public class DebugLog {
    public static int verbose(String tag, String msg) {
        // With debugging off only the write is skipped; any message string the caller builds by
        // concatenation is still built before this call.
        return Config.debugEnabled ? Log.v(tag, msg) : 0;
    }

    /**
     * Overloads taking a Throwable hand it to Log, so its stack trace is written after the
     * message.
     */
    public static int verbose(String tag, String msg, Throwable tr) {
        return Config.debugEnabled ? Log.v(tag, msg, tr) : 0;
    }

    public static int debug(String tag, String msg) {
        return Config.debugEnabled ? Log.d(tag, msg) : 0;
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return Config.debugEnabled ? Log.d(tag, msg, tr) : 0;
    }

    public static int warn(String tag, String msg, Throwable tr) {
        return Config.debugEnabled ? Log.w(tag, msg, tr) : 0;
    }

    public static int info(String tag, String msg) {
        return Config.debugEnabled ? Log.i(tag, msg) : 0;
    }

    public static int info(String tag, String msg, Throwable tr) {
        return Config.debugEnabled ? Log.i(tag, msg, tr) : 0;
    }

    public static int error(String tag, String msg, Throwable tr) {
        return Config.debugEnabled ? Log.e(tag, msg, tr) : 0;
    }

    public static int warn(String tag, String msg) {
        return Config.debugEnabled ? Log.w(tag, msg) : 0;
    }

    public static int error(String tag, String msg) {
        return Config.debugEnabled ? Log.e(tag, msg) : 0;
    }
}
