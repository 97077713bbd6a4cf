/*
 * Outcomes AdController reports to its client: shown, finished, failed, timed out.
 */
package com.daltaro.ads;

public interface AdListener {
    void onShow();
    void onFinish();
    void onFail();
    void onTimeout();
}
