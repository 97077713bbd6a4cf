/*
 * Holds the raw purchase JSON and never changes it. The constructor is package-private, so only
 * code in this package can create a Purchase.
 */
package com.daltaro.thirdparty.billing;

/**
 * A purchase whose data the billing service signed; only built after the signature is verified.
 */
public class Purchase {

    private final String originalJson;

    Purchase(String originalJson) {
        this.originalJson = originalJson;
    }

    /** The purchase data as the billing service sent it (the receipt). */
    public String getOriginalJson() {
        return originalJson;
    }
}
