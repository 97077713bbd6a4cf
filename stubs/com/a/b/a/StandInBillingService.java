// Stand-in for the Play Store's billing service: an in-memory catalogue and purchase list, both empty unless a test adds to them; nothing can be bought through it (its buy screen is answered by no one).
package com.a.b.a;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static StandInBillingService instance;

    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, String[]> purchases = new LinkedHashMap<>();

    public static synchronized StandInBillingService getInstance() {
        if (instance == null) {
            instance = new StandInBillingService();
        }
        return instance;
    }

    /** For tests: offer a product in the catalogue. */
    public synchronized void addProduct(String sku, String price, String title, String description) {
        try {
            JSONObject details = new JSONObject();
            details.put("productId", sku);
            details.put("type", "inapp");
            details.put("price", price);
            details.put("title", title);
            details.put("description", description);
            products.put(sku, details);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** For tests: record a purchase as the store would list it (data JSON and its signature). */
    public synchronized void recordPurchase(String sku, String purchaseData, String signature) {
        purchases.put(sku, new String[] {purchaseData, signature});
    }

    /** For tests: empty the catalogue and the purchases. */
    public synchronized void reset() {
        products.clear();
        purchases.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" is supported here, whereas the Play Store's billing v3 also answers
        // RESULT_OK for "subs" where subscriptions are offered.
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            JSONObject product = products.get(sku);
            if (product != null) {
                // Each entry holds only the five fields addProduct set, with type fixed to
                // "inapp"; the store's details also carry price_amount_micros and
                // price_currency_code.
                details.add(product.toString());
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    // Nothing is paid for here: an owned product is reported owned; for another in the catalogue the
    // answer is the store's buy screen (an intent nothing here answers, so its result is the caller's).
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        // The developerPayload is dropped here, whereas the store echoes it back inside the
        // purchase data.
        if (purchases.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else if (!products.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else {
            Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("sku", sku);
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0,
                    buyScreen, PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // The type and continuationToken are ignored: every recorded purchase comes back in one
        // page with no INAPP_CONTINUATION_TOKEN, whereas the store lists only purchases of the
        // type asked for.
        for (Map.Entry<String, String[]> purchase : purchases.entrySet()) {
            skus.add(purchase.getKey());
            data.add(purchase.getValue()[0]);
            signatures.add(purchase.getValue()[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }
}
