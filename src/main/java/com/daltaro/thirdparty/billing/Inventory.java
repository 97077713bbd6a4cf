/*
 * Holds product details keyed by SKU. Code in this package fills it through addSkuDetails, and
 * callers read it with getSkuDetails.
 */
package com.daltaro.thirdparty.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the billing service knows, by SKU.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<>();

    /** The details of the product, or null when the billing service does not know it. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /**
     * Details with an SKU already present replace the earlier entry.
     */
    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }
}
