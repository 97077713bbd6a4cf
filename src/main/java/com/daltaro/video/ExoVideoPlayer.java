/*
 * A concrete VideoPlayer that adds a choice of scale mode; the base class does all the playback
 * and view work.
 */
package com.daltaro.video;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * The VideoPlayer the screens use: ExoPlayer playback into a TextureView.
 */
public class ExoVideoPlayer extends VideoPlayer {

    /**
     * @param controlsContainer where the media controls are shown, or null for none
     * @param inline true for a player inside a list or behind other content, false for a full
     *               screen player
     */
    public ExoVideoPlayer(Activity activity, FrameLayout controlsContainer, boolean inline) {
        super(activity, controlsContainer, inline);
    }

    /**
     * "center_crop" makes the video cover the whole view, cropping what overflows; any other value
     * fits the whole video inside the view.
     */
    public void setScaleType(String scaleType) {
        // Stored in the protected field that the base applyScale reads, then applied at once.
        // Nothing changes on screen until the view has a nonzero size.
        this.scaleType = scaleType;
        applyScale();
    }
}
