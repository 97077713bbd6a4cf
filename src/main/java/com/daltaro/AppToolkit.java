package com.daltaro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.d.a.b.DisplayImageOptions;
import com.d.a.b.ImageLoader;
import com.d.a.b.ImageLoaderConfiguration;
import com.daltaro.imaging.AppImageLoader;
import com.daltaro.imaging.CachedImageOptions;
import com.daltaro.imaging.CircularImageOptions;
import com.daltaro.imaging.DebugLog;
import com.daltaro.imaging.FadeInImageListener;
import com.daltaro.imaging.RenderScriptBlur;
import com.evlalio.android.Kit;
import com.evlalio.android.Logger;
import com.evlalio.android.Tools;
import com.evlalio.util.Log;

import java.io.IOException;

public final class AppToolkit
  {
    private static final String TAG = "Victorious:" + AppToolkit.class.getName();

    private static AppToolkit instance = null;

    private final UserPreferences preferences;
    private final Context         context;
    private final float           density;


    //===== private constructor

    private AppToolkit(Context context)
      {
        Kit.init(context);

        this.context = context;
        initImageLoaders(context.getApplicationContext());
        this.preferences = new UserPreferences();
        Tools.initTextUnit(TypedValue.COMPLEX_UNIT_SP);
        DisplayMetrics display = new DisplayMetrics();
        Kit.getDisplay().getMetrics(display);
        this.density = display.density;

        Log.setLogger(new Logger(), Log.Level.WARN);

        if (preferences.isVersionUpgraded())
          {
            DebugLog.debug(TAG, "--> APK upgraded.");

            ImageLoader.b().d();
            ImageLoader.b().f();

            CircularImageOptions.getInstance().d();
            CircularImageOptions.getInstance().f();
          }
      }

    //==== public static

    public static AppToolkit getInstance()
      {
        if (instance == null)
          throw new IllegalStateException("Toolkit has not been initialized.");
        return instance;
      }


    public static void init(Context context)
      {
        if (instance == null || instance.getContext() != context)
          instance = new AppToolkit(context);
      }


    public static boolean isPackageInstalled(Context ctx, String packageName)
      {
        PackageManager pm = ctx.getPackageManager();
        try
          {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
          }
        catch (PackageManager.NameNotFoundException e)
          {
            return false;
          }
      }

    //==== private static

    private static void initImageLoaders(Context ctx)
      {
        // DEFAULT SETTINGS

        DisplayImageOptions options = new com.d.a.b.e_2()
                .a(true)
                .b(true)
                .c(true)
                .a(new FadeInImageListener())
                .a(Bitmap.Config.RGB_565)
                .a();

        ImageLoaderConfiguration config = new com.d.a.b.i(ctx)
                .a(5)
                .a()
                .c(20)
                .d(30 * 1024 * 1024)
                .a(options)
                .b();

        ImageLoader.b().a(config);

        // CIRCULAR

        options = new com.d.a.b.e_2()
                .b(true)
                .c(true)
                .a(Bitmap.Config.RGB_565)
                .a();

        config = new com.d.a.b.i(ctx)
                .a(5)
                .c(50)
                .d(20 * 1024 * 1024)
                .a(options)
                .b();

        CircularImageOptions.getInstance().a(config);

        // BLURRED (uses RenderScriptBlur)

        options = new com.d.a.b.e_2()
                .b(true)
                .c(true)
                .a(Bitmap.Config.ARGB_8888)
                .b(new RenderScriptBlur())
                .a();

        config = new com.d.a.b.i(ctx)
                .a(5)
                .b(3 * 1024 * 1024)
                .d(3 * 1024 * 1024)
                .a(options)
                .b();

        AppImageLoader.getInstance().a(config);

        // CACHED

        options = new com.d.a.b.e_2()
                .b(true)
                .c(true)
                .a(Bitmap.Config.RGB_565)
                .a();

        config = new com.d.a.b.i(ctx)
                .a(10)
                .b(5 * 1024 * 1024)
                .d(1 * 1024 * 1024)
                .a(options)
                .b();

        CachedImageOptions.getInstance().a(config);
      }


    //===== public static

    public static boolean isNetworkOnline()
      {
        return Kit.isNetworkOnline();
      }


    //===== public methods

    public Context getContext()
      {
        return context;
      }


    public UserPreferences getPreferences()
      {
        return preferences;
      }


    public VideoResolution getResolution() throws IOException
      {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
          {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected())
                return resolutionFor(info.getType(), info.getSubtype());
          }

        throw new IOException("Network is unavailable");
      }


    VideoResolution resolutionFor(int type, int subtype)
      {
        VideoResolution desiredResolution;
        // HD unless on a slow (2G) mobile connection or an unknown network type
        if (type == ConnectivityManager.TYPE_ETHERNET || type == ConnectivityManager.TYPE_WIFI ||
            (type == ConnectivityManager.TYPE_MOBILE &&
            subtype != TelephonyManager.NETWORK_TYPE_1xRTT &&
            subtype != TelephonyManager.NETWORK_TYPE_CDMA &&
            subtype != TelephonyManager.NETWORK_TYPE_EDGE &&
            subtype != TelephonyManager.NETWORK_TYPE_GPRS)
        )
          desiredResolution = VideoResolution.RESOLUTION_720x405;
        else
          desiredResolution = VideoResolution.RESOLUTION_480x270;

        return desiredResolution;
      }


    public String getAppVersion()
      {
        String version = "0.0";
        try
          {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
          }
        catch (PackageManager.NameNotFoundException e)
          {
            DebugLog.e(TAG, "Error retrieving app info");
          }
        return version;
      }


    public float getDensity()
      {
        return density;
      }
  }
