/*
 * Delivers the controller's delayed load and playback timeout messages; both kinds mark the
 * controller timed out and notify its listener the same way.
 */
package com.daltaro.ads;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Ad timeout handler.
 */
class TimeoutHandler extends Handler {
    static final int MESSAGE_AD_LOAD_TIMEOUT = 1;
    static final int MESSAGE_AD_PLAYBACK_TIMEOUT = 2;

    /**
     * Held weakly so a pending delayed message does not keep the controller alive; if the
     * controller has been collected, the message is ignored.
     */
    private WeakReference<AdController> controllerRef;

    TimeoutHandler(AdController controller) {
        controllerRef = new WeakReference<>(controller);
    }

    @Override
    public void handleMessage(Message msg) {
        AdController controller = controllerRef.get();
        if (controller != null) {
            switch (msg.what) {
                case MESSAGE_AD_LOAD_TIMEOUT:
                case MESSAGE_AD_PLAYBACK_TIMEOUT:
                    // The ad timed out either while loading or during playback.
                    controller.timedOut = true;
                    controller.listener.onTimeout();
                    break;
            }
        }
    }
}
