/*
 * AsyncTask adapter that hands the execute arguments straight to a subclass's doTask and returns
 * its result from the background thread.
 */
package com.evlalio.android.util;

import android.os.AsyncTask;

/**
 * Background task whose work is {@link #doTask}; the result arrives in onPostExecute on the UI
 * thread.
 */
public abstract class AbstractTask extends AsyncTask<Object, Void, Object> {

   protected abstract Object doTask(Object... params);

   @Override
   protected Object doInBackground(Object... params) {
      return doTask(params);
   }

}
