package com.daltaro.ads;

final class AdErrorListener implements com.misavo.library.e.e {
    final MisaVoAdView adView;

    AdErrorListener(MisaVoAdView adView) {
        this.adView = adView;
    }

    @Override
    public void a(com.misavo.library.e.d event) {
        // Any library ad error is reported as onAdFailed.
        adView.events.onAdFailed();
    }
}
