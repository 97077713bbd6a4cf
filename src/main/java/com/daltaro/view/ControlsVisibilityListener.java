/*
 * Callback that reports when playback controls become shown (true) or hidden (false).
 */
package com.daltaro.view;

public interface ControlsVisibilityListener {
    public void onVisibilityChanged(boolean shown);
}
