/*
 * Forwards any ad error event to the view's AdEvents as onAdFailed, ignoring the event's contents.
 */
package com.daltaro.ads;

final class AdErrorListener implements com.misavo.library.vpaid.VpaidEventListener {
    final MisaVoAdView adView;

    AdErrorListener(MisaVoAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onEvent(com.misavo.library.vpaid.VpaidEvent event) {
        adView.events.onAdFailed();
    }
}
