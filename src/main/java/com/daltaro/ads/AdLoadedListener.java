/*
 * Forwards the ad loaded event to the view's AdEvents as onAdLoaded, ignoring the event's
 * contents.
 */
package com.daltaro.ads;

final class AdLoadedListener implements com.misavo.library.vpaid.VpaidEventListener {
    final MisaVoAdView adView;

    AdLoadedListener(MisaVoAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onEvent(com.misavo.library.vpaid.VpaidEvent event) {
        adView.events.onAdLoaded();
    }
}
