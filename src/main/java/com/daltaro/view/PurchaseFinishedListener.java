/*
 * Handles the result of the purchase flow started by PurchaseDialog. A missing or failed result,
 * or a missing purchase, goes through the dialog's error path. Otherwise it stores the product id
 * among saved purchases and shows progress on the vote view. It then sends the URL-encoded
 * purchase JSON to the server. In every non-error case it logs the analytics event, releases
 * billing and dismisses the dialog.
 */
package com.daltaro.view;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.AppToolkit;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.imaging.DebugLog;
import com.daltaro.net.Requests;
import com.daltaro.thirdparty.billing.BillingResult;
import com.daltaro.thirdparty.billing.Purchase;
import com.daltaro.thirdparty.billing.PurchaseListener;
import com.evlalio.android.Resource;

class PurchaseFinishedListener implements PurchaseListener {

    final PurchaseDialog dialog;

    PurchaseFinishedListener(PurchaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        // quit on a missing or failed result, or a missing purchase
        if ((purchase == null) || (result == null) || result.isFailure()) {
            // onPurchaseError releases again and dismisses; the repeated release is harmless
            // because releaseBilling checks for null.
            dialog.releaseBilling();
            dialog.onPurchaseError(Resource.getString(R.string.error_with_transaction));
            return;
        }
        AnalyticsTracker analyticsTracker = VictoriousHelper.createTrackingEvent();
        AnalyticsEvent analyticsEvent;

        // A null product id is tracked as a failed purchase, and nothing is stored or sent.
        if (dialog.productId == null) {
            DebugLog.error(PurchaseDialog.TAG, "The Sku number for the purchase is null in OnIabPurchaseFinishedListener");
            analyticsTracker.addParam(AnalyticsParam.ProductIdentifier, dialog.productId)
                    .addParam(AnalyticsParam.ErrorMessage,
                            "The Sku number for the purchase is null in OnIabPurchaseFinishedListener");
            analyticsEvent = AnalyticsEvent.PurchaseDidFail;
        } else {
            // User purchased product successfully
            //LOCAL STORE - get the pre list of bought ones (if there is one) and add this new one to it
            Set<String> purchases = AppToolkit.getInstance().getPreferences().getPurchases();

            //SEND TRACKING
            AnalyticsEvent tempEvent = AnalyticsEvent.UserDidCompletePurchase;
            String responseJson = purchase.getOriginalJson();

            // Purchases is a Set, so buying a product that is already recorded leaves it unchanged
            // before it is saved back.
            purchases.add(dialog.productId);
            //LOCAL STORE - store the new information so we can access on startup
            AppToolkit.getInstance().getPreferences().setPurchases(purchases);

            //update the vote view
            dialog.voteView.showProgress();

            //SEND TRACKING - add the purchased product
            analyticsTracker.addParam(AnalyticsParam.ProductIdentifier, dialog.productId);
            analyticsEvent = tempEvent;

            if (VictoriousHelper.isEmpty(responseJson) == false) {
                try {
                    // The JSON is URL-encoded as UTF-8 before sending. If encoding fails, the
                    // error is only logged and the event is still tracked as a completed purchase.
                    responseJson = URLEncoder.encode(responseJson, "UTF-8");
                    Requests.sendPurchaseDetails(responseJson);
                } catch (UnsupportedEncodingException e) {
                    DebugLog.error(PurchaseDialog.TAG, "failed to url encode the json response");
                }
            }
        }
        analyticsTracker.logEventWithParams(analyticsEvent);
        dialog.releaseBilling();
        // Closes through the dialog's self reference after billing has been released.
        dialog.self.dismiss();
    }
}
