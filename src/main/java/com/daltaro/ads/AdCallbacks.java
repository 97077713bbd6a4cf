/*
 * Relays load, finish and failure events from the ad display to the controller's listener and
 * manages the controller's timeout messages along the way. Each event is dropped once the
 * controller has timed out, so the listener hears nothing from the ad after onTimeout.
 */
package com.daltaro.ads;

/**
 * Callbacks from ad.
 */
class AdCallbacks implements AdEvents {
    final AdController controller;

    AdCallbacks(AdController controller) {
        this.controller = controller;
    }

    /**
     * On load, the load timeout is cancelled and playback is started, then a 35000 ms playback
     * timeout is armed.
     */
    @Override
    public void onAdLoaded() {
        if (!controller.timedOut) {
            controller.timeoutHandler.removeMessages(TimeoutHandler.MESSAGE_AD_LOAD_TIMEOUT);
            controller.listener.onShow();
            controller.display.start();
            controller.timeoutHandler.sendEmptyMessageDelayed(TimeoutHandler.MESSAGE_AD_PLAYBACK_TIMEOUT, 35000);
        }
    }

    @Override
    public void onAdFinished() {
        if (!controller.timedOut) {
            controller.timeoutHandler.removeMessages(TimeoutHandler.MESSAGE_AD_PLAYBACK_TIMEOUT);
            controller.listener.onFinish();
        }
    }

    @Override
    public void onAdFailed() {
        if (!controller.timedOut) {
            // Failure clears any pending load or playback timeout, so onTimeout does not follow.
            controller.timeoutHandler.removeMessages(TimeoutHandler.MESSAGE_AD_LOAD_TIMEOUT);
            controller.timeoutHandler.removeMessages(TimeoutHandler.MESSAGE_AD_PLAYBACK_TIMEOUT);
            controller.listener.onFail();
        }
    }
}
