/*
 * Forwards the ad video complete event to the view's AdEvents as onAdFinished, ignoring the
 * event's contents.
 */
package com.daltaro.ads;

final class VideoCompleteListener implements com.misavo.library.vpaid.VpaidEventListener {
    final MisaVoAdView adView;

    VideoCompleteListener(MisaVoAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onEvent(com.misavo.library.vpaid.VpaidEvent event) {
        adView.events.onAdFinished();
    }
}
