package com.daltaro;

import android.app.Application;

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

        // Third-party SDK start-up (Facebook, Twitter, Flurry) goes here.
      }
  }
