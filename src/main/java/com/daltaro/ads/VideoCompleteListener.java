package com.daltaro.ads;

final class VideoCompleteListener implements com.misavo.library.e.e {
    final MisaVoAdView adView;

    VideoCompleteListener(MisaVoAdView adView) {
        this.adView = adView;
    }

    @Override
    public void a(com.misavo.library.e.d event) {
        // Playback completion is reported as onAdFinished.
        adView.events.onAdFinished();
    }
}
