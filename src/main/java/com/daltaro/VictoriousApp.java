/*
 * Sets up app-wide services once per process, starting with the toolkit because the analytics
 * logger reads the app version and preference UUID from it. It then routes uncaught exceptions to
 * CrashHandler, registers the analytics logger, and starts Flurry only when its key string is
 * non-empty.
 */
package com.daltaro;

import android.app.Application;

import com.creator.machinima.R;
import com.flurry.android.FlurryAgent;

import app.analytics.AnalyticsRegistry;
import app.analytics.DefaultAnalyticsLogger;

/**
 * The application: sets up the toolkit (image loaders, preferences, framework) before the first
 * activity, installs the crash handler and starts Flurry when a key is set.
 */
public class VictoriousApp extends Application
  {
    @Override
    public void onCreate()
      {
        super.onCreate();

        AppToolkit.init(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        AppToolkit toolkit = AppToolkit.getInstance();
        AnalyticsRegistry.setLogger(new DefaultAnalyticsLogger(this, getString(R.string.analytics_url), getPackageName(),
            toolkit.getAppVersion(), String.valueOf(Config.buildNumber), toolkit.getPreferences().getUuid(), null));

        String flurryKey = getString(R.string.flurry_api_key);
        if (!flurryKey.isEmpty())
          {
            // Flurry's own exception capture is turned off, which leaves uncaught exceptions to
            // the handler installed above.
            new FlurryAgent.Builder().withCaptureUncaughtExceptions(false).build(this, flurryKey);
          }
      }
  }
