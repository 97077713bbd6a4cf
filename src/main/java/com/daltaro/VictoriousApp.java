package com.daltaro;

import android.app.Application;

import com.creator.machinima.R;

import app.analytics.AnalyticsRegistry;
import app.analytics.DefaultAnalyticsLogger;

/**
 * The application: sets up the toolkit (image loaders, preferences, framework) before the first
 * activity and installs the crash handler.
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
      }
  }
