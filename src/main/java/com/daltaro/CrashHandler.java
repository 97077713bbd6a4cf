/*
 * Handles uncaught exceptions by releasing the static CameraFragment.camera and then passing the
 * crash to the default handler saved at construction.
 */
package com.daltaro;

import com.daltaro.fragments.CameraFragment;
import com.daltaro.imaging.DebugLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler 
  {
    /**
     * Captured in the constructor, so this object must be built before it is installed as the
     * default handler; otherwise it would capture itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    final VictoriousApp app;
    
    
    //===== constructors
    
    public CrashHandler(VictoriousApp app)
      {
        this.app = app;
        
        // save the default handler
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      }
    

    @Override
    public void uncaughtException(Thread thread, Throwable ex) 
    {

      if (CameraFragment.camera != null)
        {
          // A failed release is logged and swallowed so the crash still reaches the default
          // handler.
          try { CameraFragment.camera.release(); }
          catch (Exception e) { DebugLog.error("CAMERADEBUG", "tried to release camera on crash, didn't work: " + e.getMessage()); }
        }
      
      defaultHandler.uncaughtException(thread, ex);

    }
  }
