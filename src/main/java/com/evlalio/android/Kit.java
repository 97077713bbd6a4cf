/*
 * Static access to the application context and to device queries that go through it. init must run
 * before any other method, because they all dereference the stored context.
 */
package com.evlalio.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Holds the application context, set once by {@link #init}, and answers questions about the
 * device through it.
 */
public final class Kit {

   public static final String TAG = "Kit";

   /**
    * Null until init is called; the getters then throw NullPointerException.
    */
   private static Context appContext;

   private Kit() {
   }

   public static void init(Context context) {
      // The application context is stored, so no activity is kept alive.
      appContext = context.getApplicationContext();
   }

   public static Context getAppContext() {
      return appContext;
   }

   public static Object getSystemService(String name) {
      return appContext.getSystemService(name);
   }

   public static Display getDisplay() {
      return ((WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
   }

   public static DisplayMetrics getDisplayMetrics() {
      return appContext.getResources().getDisplayMetrics();
   }

   /**
    * The application's default shared preferences.
    */
   public static SharedPreferences getPreferences() {
      return PreferenceManager.getDefaultSharedPreferences(appContext);
   }

   /**
    * Whether some activity can handle the intent.
    */
   public static boolean isIntentAvailable(Intent intent) {
      // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is what
      // starting the intent implicitly requires.
      return !appContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
   }

   public static boolean isNetworkOnline() {
      final ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      // A missing connectivity service and no active network both count as offline.
      final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
      return info != null && info.isConnected();
   }

}
