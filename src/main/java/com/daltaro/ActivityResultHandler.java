/*
 * Routes an activity result to whichever helper can use it, trying the billing helper first.
 */
package com.daltaro;

import android.app.Activity;
import android.content.Intent;

import com.daltaro.imaging.FacebookLoginHelper;
import com.daltaro.thirdparty.billing.BillingHelper;
import com.daltaro.view.PurchaseDialog;

/**
 * Hands an activity result on to the helpers that wait for one: the billing helper of an open
 * purchase (its request code) and the Facebook login.
 */
public class ActivityResultHandler
  {
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
      {
        BillingHelper billingHelper = PurchaseDialog.getBillingHelper();
        // A result the billing helper claims by returning true stops here. Any other result, or
        // any result when no purchase is open, goes on to the login helper.
        if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data))
          return;

        FacebookLoginHelper.handleActivityResult(requestCode, resultCode, data);
      }
  }
