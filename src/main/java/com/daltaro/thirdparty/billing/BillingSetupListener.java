/*
 * A single callback that gets the setup outcome; callers check isSuccess before using billing.
 */
package com.daltaro.thirdparty.billing;

/**
 * Told when BillingHelper.startSetup has reached the billing service, or failed to.
 */
public interface BillingSetupListener {

    void onIabSetupFinished(BillingResult result);
}
