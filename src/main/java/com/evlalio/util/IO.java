/*
 * Static helpers; the private constructor keeps the class from being instantiated.
 */
package com.evlalio.util;

/**
 * Stream helpers.
 */
public final class IO {

   private IO() {
   }

   /**
    * Closes the given resource; a null resource is skipped and a failure to close is only logged.
    */
   public static void close(AutoCloseable resource) {
      // Catching the failure lets this sit in finally blocks without an exception from close
      // replacing the outcome already in flight.
      if (resource != null) {
         try {
            resource.close();
         }
         catch (Exception e) {
            // Logged at DEBUG, which the default WARN level of Log drops.
            Log.log(Log.Level.DEBUG, "IO", "close failed", e);
         }
      }
   }

}
