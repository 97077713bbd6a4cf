/*
 * A single callback that receives the flow's BillingResult together with the Purchase it produced.
 */
package com.daltaro.thirdparty.billing;

/**
 * Told when a purchase flow started by BillingHelper.launchPurchaseFlow has finished; the purchase
 * is null unless the result is a success.
 */
public interface PurchaseListener {

    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
