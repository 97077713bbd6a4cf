/*
 * Holds the process-wide toolkit, which must be created by init before getInstance is called. Its
 * constructor starts Kit, sets up four separately configured image loaders, loads UserPreferences,
 * records the display density and sets logging to the WARN level. When the preferences report a
 * version upgrade, it clears the memory and disk caches of the default and circular loaders. It
 * also maps the active network's type to a video resolution and reads the app's version name from
 * the package manager.
 */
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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

    /**
     * Null until init runs, and getInstance throws IllegalStateException until then.
     */
    private static AppToolkit instance = null;

    private final UserPreferences preferences;
    private final Context         context;
    /**
     * Read once from Kit.getDisplay metrics at construction and never updated afterwards.
     */
    private final float           density;


    //===== private constructor

    private AppToolkit(Context context)
      {
        // Kit.init must come first, because the UserPreferences constructor below reads
        // Kit.getPreferences and the density step reads Kit.getDisplay.
        Kit.init(context);

        this.context = context;
        // The loader configurations are built against the application context rather than the
        // context that was passed in.
        initImageLoaders(context.getApplicationContext());
        this.preferences = new UserPreferences();
        Tools.initTextUnit(TypedValue.COMPLEX_UNIT_SP);
        DisplayMetrics display = new DisplayMetrics();
        Kit.getDisplay().getMetrics(display);
        this.density = display.density;

        Log.setLogger(new Logger(), Log.Level.WARN);

        // isVersionUpgraded is fixed in the UserPreferences constructor, which also stores the new
        // version code, so a later construction in the same process sees no upgrade and skips the
        // wipe.
        if (preferences.isVersionUpgraded())
          {
            DebugLog.debug(TAG, "--> APK upgraded.");

            // Only the default and circular loaders are cleared here; the blurred and cached
            // loaders keep their caches.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();

            CircularImageOptions.getInstance().clearMemoryCache();
            CircularImageOptions.getInstance().clearDiskCache();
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
        // Contexts are compared by reference, so passing a different Context object rebuilds
        // everything, including loader setup and preference reading, while passing the same one
        // again does nothing.
        if (instance == null || instance.getContext() != context)
          instance = new AppToolkit(context);
      }


    /**
     * A NameNotFoundException means the package is absent, and any successful lookup counts as
     * installed; the activity data requested with GET_ACTIVITIES is thrown away.
     */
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

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInImageListener())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Default loader: 5 threads, one cached size per image in memory, 20% of app memory for
        // the memory cache and 30 * 1024 * 1024 = 31,457,280 bytes of disk. Its options reset the
        // view before loading and fade the image in.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(20)
                .diskCacheSize(30 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();

        // This is the library's global loader; the three singletons below each get their own
        // configuration and cache sizes.
        ImageLoader.getInstance().init(config);

        // CIRCULAR

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Circular loader: half of app memory for the memory cache and 20 MB of disk, with no
        // fade-in displayer and no view reset.
        config = new ImageLoaderConfiguration.Builder(ctx)
                .threadPoolSize(5)
                .memoryCacheSizePercentage(50)
                .diskCacheSize(20 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();

        CircularImageOptions.getInstance().init(config);

        // BLURRED (uses RenderScriptBlur)

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .postProcessor(new RenderScriptBlur())
                .build();

        // Blurred loader: ARGB_8888 keeps alpha and full colour for the RenderScriptBlur output,
        // at 4 bytes per pixel against 2 for RGB_565, so both caches are capped at 3 MB.
        config = new ImageLoaderConfiguration.Builder(ctx)
                .threadPoolSize(5)
                .memoryCacheSize(3 * 1024 * 1024)
                .diskCacheSize(3 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();

        AppImageLoader.getInstance().init(config);

        // CACHED

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Cached loader: 10 threads, a 5 MB memory cache but only 1 MB of disk, using RGB_565.
        config = new ImageLoaderConfiguration.Builder(ctx)
                .threadPoolSize(10)
                .memoryCacheSize(5 * 1024 * 1024)
                .diskCacheSize(1 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();

        CachedImageOptions.getInstance().init(config);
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


    /**
     * Throws IOException instead of falling back to a default when there is no connectivity
     * service, no active network, or the network is not connected, so callers must handle the
     * offline case.
     */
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


    /**
     * Package-private mapping from raw type and subtype. For example, TYPE_MOBILE with
     * NETWORK_TYPE_LTE gives 720x405, TYPE_MOBILE with NETWORK_TYPE_EDGE gives 480x270, and a type
     * such as Bluetooth also gives 480x270.
     */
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
        // "0.0" is returned only when the lookup of the app's own package fails; otherwise
        // versionName is returned as it stands.
        String version = "0.0";
        try
          {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
          }
        catch (PackageManager.NameNotFoundException e)
          {
            DebugLog.error(TAG, "Error retrieving app info");
          }
        return version;
      }


    /**
     * Multiply dp by this to get pixels; for example, 16 dp at density 2.0 is 32 px.
     */
    public float getDensity()
      {
        return density;
      }
  }
