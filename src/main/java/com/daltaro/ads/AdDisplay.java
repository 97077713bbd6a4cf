/*
 * Ad surface contract: load with a callback and publisher id, then start playback.
 */
package com.daltaro.ads;

public interface AdDisplay {
    void load(AdEvents callback, String publisherId);
    void start();
}
