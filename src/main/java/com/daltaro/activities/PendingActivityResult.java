/*
 * Immutable holder for the three arguments of an activity result, kept so they can be read back
 * later through its getters.
 */
package com.daltaro.activities;

import android.content.Intent;

/**
 * An activity result held until the activity can handle it.
 */
class PendingActivityResult
  {
    private final int    requestCode;
    private final int    resultCode;
    /**
     * Stored as given and never copied, so later changes to the Intent show through getData.
     */
    private final Intent data;

    PendingActivityResult(int requestCode, int resultCode, Intent data)
      {
        this.requestCode = requestCode;
        this.resultCode  = resultCode;
        this.data        = data;
      }

    int getRequestCode()
      {
        return requestCode;
      }

    int getResultCode()
      {
        return resultCode;
      }

    Intent getData()
      {
        return data;
      }
  }
