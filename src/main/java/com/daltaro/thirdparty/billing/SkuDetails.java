/*
 * Parses one product's JSON once, in the constructor, and keeps its productId, price and
 * description as plain strings.
 */
package com.daltaro.thirdparty.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it (its JSON from the DETAILS_LIST).
 */
public class SkuDetails {

    private final String sku;
    private final String price;
    private final String description;

    /**
     * optString turns a missing key into an empty string rather than an exception, so only JSON
     * that fails to parse throws.
     */
    SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        price = object.optString("price");
        description = object.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
