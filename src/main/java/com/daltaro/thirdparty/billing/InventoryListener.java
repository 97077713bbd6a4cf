/*
 * A single callback that pairs the query outcome with the inventory it produced.
 */
package com.daltaro.thirdparty.billing;

/**
 * Told when BillingHelper.queryInventoryAsync has finished; the inventory is null on failure.
 */
public interface InventoryListener {

    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
