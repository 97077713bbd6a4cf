/*
 * Adapts the MisaVo ad view to AdDisplay. Three listeners registered at construction turn the
 * library's AdVideoComplete, AdLoaded and AdError events into AdEvents calls, made on whichever
 * callback was last passed to load.
 */
package com.daltaro.ads;

import android.content.Context;

import com.misavo.library.AdView;

import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for wrapping loading and providing feedback
 * from a MisaVo ad.
 */
public class MisaVoAdView extends AdView implements AdDisplay {
    AdEvents events;

    private final com.misavo.library.vpaid.VpaidEventListener videoCompleteListener = new VideoCompleteListener(this);
    private final com.misavo.library.vpaid.VpaidEventListener adLoadedListener = new AdLoadedListener(this);
    private final com.misavo.library.vpaid.VpaidEventListener adErrorListener = new AdErrorListener(this);

    public MisaVoAdView(Context context) {
        super(context);
        addListener("AdVideoComplete", videoCompleteListener);
        addListener("AdLoaded", adLoadedListener);
        addListener("AdError", adErrorListener);
    }

    @Override
    public void start() {
        startAd();
    }

    @Override
    public void load(AdEvents events, String clientId) {
        // The callback is stored before loadAd, so the listeners have a target when the library
        // reports back; a later load replaces it.
        this.events = events;

        // Pass the client id as the publisher id via custom parameters
        Map<String, String> parameters = new HashMap<>();
        parameters.put("LR_PUBLISHER_ID", clientId);
        loadAd(parameters);
    }
}
