/*
 * Static wrappers over android.util.Log for error and debug output.
 */
package app.logging;

import android.util.Log;

/**
 * Log output of the analytics library; messages are String.format patterns.
 */
public class Logger {
    public static void error(String tag, String message, Object... args) {
        // With no arguments the message is logged as it is, so a '%' in it is never read as a
        // format sign; with arguments, the default locale does the formatting.
        Log.e(tag, args.length == 0 ? message : String.format(message, args));
    }

    public static void debug(String tag, String message, Object... args) {
        Log.d(tag, args.length == 0 ? message : String.format(message, args));
    }
}
