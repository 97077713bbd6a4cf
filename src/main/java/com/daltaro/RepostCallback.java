/*
 * Wraps a repost request callback: it shows a long toast for success or failure on the given
 * activity, then forwards the result to an optional wrapped callback.
 */
package com.daltaro;

import android.app.Activity;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.evlalio.android.Resource;

final class RepostCallback implements ApiCallback<Object>
  {
    final Activity       activity;
    final ApiCallback callback;

    RepostCallback(Activity activity, ApiCallback callback)
      {
        this.activity = activity;
        this.callback = callback;
      }

    @Override public void onFailure(ServiceException error)
      {
        Toast.makeText(activity, Resource.getString(R.string.repost_failed), Toast.LENGTH_LONG).show();

        // logRequestError runs only when a wrapped callback exists, so with a null callback a
        // failure produces just the toast.
        if (callback != null)
          {
            callback.onFailure(error);
            VictoriousHelper.logRequestError(error);
          }
      }

    @Override public void onSuccess(Object data)
      {
        Toast.makeText(activity, Resource.getString(R.string.repost_successful), Toast.LENGTH_LONG).show();
        if (callback != null)
          callback.onSuccess(data);
      }
  }
