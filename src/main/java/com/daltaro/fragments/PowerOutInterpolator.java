package com.daltaro.fragments;

import android.animation.TimeInterpolator;

/**
 * Ease-out curve. The camera field is kept but never used here.
 */
class PowerOutInterpolator implements TimeInterpolator {
    final CameraFragment camera;

    float power;

    /**
     * Construct a PowerOutInterpolator with the given power factor.
     */
    public PowerOutInterpolator(CameraFragment camera, float power) {
        this.camera = camera;
        this.power = 1.5f;
        // The parameter overwrites the 1.5 default. For example, with power 2, t 0.5 gives 0.75.
        this.power = power;
    }

    // Ease-out curve: 1 - (1 - t)^power
    @Override
    public float getInterpolation(float input) {
        return (float) (1.0 - Math.pow(1.0f - input, power));
    }
}
