/*
 * Hands out one shared instance that resolves named per-app folders, preferring external app
 * storage and falling back to a same-named subfolder of internal files storage.
 */
package com.evlalio.android.bc;

import android.content.Context;

import com.evlalio.android.Kit;

import java.io.File;

/**
 * Storage locations that differ by device: the external app storage when mounted, else the
 * internal one.
 */
public class Wrapper {

   private static final Wrapper instance = new Wrapper();

   public static Wrapper getInstance() {
      return instance;
   }

   /**
    * The app's private folder of the given name (not created here).
    */
   public File getFilesDir(String name) {
      final Context context = Kit.getAppContext();
      final File external = context.getExternalFilesDir(name);
      // getExternalFilesDir gives null when external storage is not available, which is when the
      // internal folder is used.
      return external != null ? external : new File(context.getFilesDir(), name);
   }

}
