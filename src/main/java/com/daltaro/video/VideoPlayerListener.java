package com.daltaro.video;

/**
 * The host of a VideoPlayer.
 */
public interface VideoPlayerListener {
    /**
     * Every playback state change, in ExoPlayer numbering (4 = ready, 5 = ended).
     */
    void onStateChanged(int state, boolean playWhenReady);

    /**
     * The video could not be loaded or played.
     */
    void onVideoError();

    /**
     * The player's surface is ready and no renderer is set: build one, set it and prepare.
     * Returning false reports a failure, which the player passes on to onVideoError.
     */
    boolean prepareVideoRenderer();
}
