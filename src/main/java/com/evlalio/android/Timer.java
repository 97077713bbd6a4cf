/*
 * Repeating callback on the main thread driven by one Handler and one Runnable. The running flag
 * gates each tick and is checked again after the listener runs, so the listener may stop or
 * restart the timer from inside onAction.
 */
package com.evlalio.android;

import android.os.Handler;
import android.os.Looper;

import com.evlalio.android.event.ActionListener;

/**
 * Calls its listener on the main thread every interval while running, the first time one
 * interval after start.
 */
public class Timer {

   /**
    * The main looper makes ticks run on the main thread whichever thread calls start.
    */
   private final Handler handler = new Handler(Looper.getMainLooper());
   private final int interval;
   private final ActionListener listener;
   private boolean running;

   private final Runnable tick = new Runnable() {
      @Override
      public void run() {
         // A tick that was already dequeued when stop ran sees running false and does nothing.
         if (running) {
            listener.onAction();
            // The listener may have stopped or restarted the timer.
            if (running && !handler.hasCallbacks(this)) {
               // When the listener has restarted the timer, a tick is already queued; posting
               // another would double the rate.
               handler.postDelayed(this, interval);
            }
         }
      }
   };

   public Timer(int intervalMillis, ActionListener listener) {
      this.interval = intervalMillis;
      this.listener = listener;
   }

   public void start() {
      // Calling start while already running does nothing, so only one chain of ticks exists.
      if (!running) {
         running = true;
         handler.postDelayed(tick, interval);
      }
   }

   public void stop() {
      running = false;
      handler.removeCallbacks(tick);
   }

   /**
    * Starts again, the next call one full interval from now.
    */
   public void restart() {
      stop();
      start();
   }

   public boolean isRunning() {
      return running;
   }

}
