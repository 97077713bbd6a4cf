/*
 * Starts the next animation on the same view when the watched one ends. CreateMenuAdapter attaches
 * it to a row's entry animation so the push-up step follows, and that step's own listener then
 * chains the push-down.
 */
package com.daltaro.adapter;

import android.view.View;
import android.view.animation.Animation;

class PushUpAnimationListener implements Animation.AnimationListener {
    final CreateMenuAdapter adapter;
    final View view;
    final Animation nextAnimation;

    PushUpAnimationListener(CreateMenuAdapter adapter, View view, Animation nextAnimation) {
        this.adapter = adapter;
        this.view = view;
        this.nextAnimation = nextAnimation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.startAnimation(nextAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
