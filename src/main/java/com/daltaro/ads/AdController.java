package com.daltaro.ads;

/**
 * Ad controller to load, show and provide feedback about an ad.
 */
public class AdController {
    final AdDisplay display;
    final AdListener listener;
    final TimeoutHandler timeoutHandler;

    /**
     * Flag to indicate whether or not the ad is still valid.
     * This flag is initially set to false to indicate the ad has not
     * timed out. Once the ad times out, this flag is set to true
     * to prevent callbacks from processing after the timeout handler
     * has executed.
     */
    boolean timedOut;

    /**
     * A single callbacks instance is shared by every load, so every call checks the same timedOut
     * flag.
     */
    private final AdCallbacks callbacks = new AdCallbacks(this);

    public AdController(AdListener listener, AdDisplay adView) {
        this.display = adView;
        this.listener = listener;
        this.timeoutHandler = new TimeoutHandler(this);
    }

    /**
     * The load timeout is armed after the load call. If loading hangs, onTimeout fires after
     * adLoadTimeout milliseconds and all later ad callbacks are ignored.
     */
    public void show(int adLoadTimeout, String clientId) {
        timedOut = false;
        // Load the ad and provide callbacks
        display.load(callbacks, clientId);
        // Prepare for ad timeout in case of unexpected hang
        timeoutHandler.sendEmptyMessageDelayed(TimeoutHandler.MESSAGE_AD_LOAD_TIMEOUT, adLoadTimeout);
    }
}
