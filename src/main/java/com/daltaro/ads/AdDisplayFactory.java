package com.daltaro.ads;

import android.content.Context;

public class AdDisplayFactory {
    /**
     * Every display created here is a MisaVo view.
     */
    public static AdDisplay create(Context context) {
        return new MisaVoAdView(context);
    }
}
