/*
 * AsyncTask base for remote work whose doTask runs in the background; it holds the callback and an
 * optional done callback for subclasses to use.
 */
package com.evlalio.android.util;

import android.os.AsyncTask;

import com.evlalio.net.RemoteCallback;
import com.evlalio.net.RemoteException;

/**
 * Background task for remote work: {@link #doTask} runs off the UI thread, and a failure is kept
 * in {@link #error} for onPostExecute instead of being thrown.
 */
public abstract class RemoteTask<T> extends AsyncTask<Object, Void, T> implements RemoteCallback<T> {

   /**
    * Told once the task has finished.
    */
   public interface DoneCallback {

      void onComplete(RemoteTask<?> task);

   }

   private final RemoteCallback<T> callback;

   /**
    * What stopped doTask, or null when it finished normally.
    */
   protected Throwable error;

   protected DoneCallback doneCallback;

   protected RemoteTask(RemoteCallback<T> callback) {
      this.callback = callback;
   }

   protected abstract T doTask(Object... params) throws RemoteException;

   @Override
   protected T doInBackground(Object... params) {
      try {
         return doTask(params);
      }
      catch (Throwable e) {
         // Any throwable, checked or unchecked, is stored rather than propagated, so the task
         // still completes; a null result with a non-null error marks the failure.
         error = e;
         return null;
      }
   }

}
