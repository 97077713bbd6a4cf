/*
 * Engine events that VideoPlayer forwards to every registered listener; VideoPlayer always passes
 * a pixel ratio of 1.
 */
package com.daltaro.thirdparty.player;

/**
 * Playback events of a video player: state changes (ExoPlayer numbering, 4 = ready, 5 = ended),
 * errors and the video's size.
 */
public interface ExoPlayerListener {
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception e);

    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
}
