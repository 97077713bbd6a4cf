/*
 * Adapter that forwards the framework's log calls to android.util.Log, mapping its levels to
 * Android priorities.
 */
package com.evlalio.android;

import com.evlalio.util.Log;

/**
 * Writes the framework log to android.util.Log.
 */
public class Logger implements Log.Output {

   @Override
   public void print(Log.Level level, String tag, String message, Throwable error) {
      final int priority;
      switch (level) {
         case VERBOSE:
            priority = android.util.Log.VERBOSE;
            break;
         case DEBUG:
            priority = android.util.Log.DEBUG;
            break;
         case INFO:
            priority = android.util.Log.INFO;
            break;
         case WARN:
            priority = android.util.Log.WARN;
            break;
         // ERROR and any level not listed above are logged at error priority.
         default:
            priority = android.util.Log.ERROR;
            break;
      }
      // With an error, its stack trace follows the message on a new line; without one,
      // String.valueOf turns a null message into the text null.
      android.util.Log.println(priority, tag, error == null ? String.valueOf(message) : message + '\n' + android.util.Log.getStackTraceString(error));
   }

}
