/*
 * Outcomes an AdDisplay reports back after loading: loaded, finished or failed.
 */
package com.daltaro.ads;

public interface AdEvents {
    void onAdLoaded();
    void onAdFinished();
    void onAdFailed();
}
