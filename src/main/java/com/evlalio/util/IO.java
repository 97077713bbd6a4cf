package com.evlalio.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IO {

   private IO() {
   }

   /**
    * Closes the given resource; a null resource is skipped and a failure to close is only logged.
    */
   public static void close(Closeable resource) {
      if (resource != null) {
         try {
            resource.close();
         }
         catch (IOException e) {
            Log.log(Log.Level.DEBUG, "IO", "close failed", e);
         }
      }
   }

}
