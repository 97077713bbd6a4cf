package com.daltaro.ads;

final class AdLoadedListener implements com.misavo.library.e.e {
    final MisaVoAdView adView;

    AdLoadedListener(MisaVoAdView adView) {
        this.adView = adView;
    }

    @Override
    public void a(com.misavo.library.e.d event) {
        // A loaded ad is reported as onAdLoaded.
        adView.events.onAdLoaded();
    }
}
