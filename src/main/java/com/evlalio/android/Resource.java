/*
 * Static shortcuts to the application's resources, all read through Kit's stored context. Kit.init
 * must have run first, or every method throws NullPointerException.
 */
package com.evlalio.android;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

/**
 * The application's resources, read through the context {@link Kit} holds.
 */
public final class Resource {

   private Resource() {
   }

   public static Resources getResources() {
      return Kit.getAppContext().getResources();
   }

   public static String getString(int resId) {
      return getResources().getString(resId);
   }

   public static String getString(int resId, Object... args) {
      return getResources().getString(resId, args);
   }

   public static String getQuantityString(int resId, int quantity, Object... args) {
      return getResources().getQuantityString(resId, quantity, args);
   }

   public static int getColor(int resId) {
      // Passing the context's theme lets theme-dependent colours resolve.
      return getResources().getColor(resId, Kit.getAppContext().getTheme());
   }

   public static int getInteger(int resId) {
      return getResources().getInteger(resId);
   }

   public static int getDimenSize(int resId) {
      return getResources().getDimensionPixelSize(resId);
   }

   public static Drawable getImage(int resId) {
      // The theme is passed here for the same reason, so theme-dependent drawables resolve.
      return getResources().getDrawable(resId, Kit.getAppContext().getTheme());
   }

   public static Bitmap getBitmap(int resId) {
      // BitmapFactory returns null when the resource cannot be decoded.
      return BitmapFactory.decodeResource(getResources(), resId);
   }

   /**
    * The application's version code, or 0 when the package can't be read.
    */
   public static int getVersionCode() {
      try {
         // Reads the installed package info for the application's own package name.
         return Kit.getAppContext().getPackageManager().getPackageInfo(Kit.getAppContext().getPackageName(), 0).versionCode;
      }
      catch (PackageManager.NameNotFoundException e) {
         // A package that cannot be found reads as version 0.
         return 0;
      }
   }

}
