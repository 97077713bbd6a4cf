/*
 * A single callback that takes the player's long position cast to an int of milliseconds.
 */
package com.daltaro.video;

/**
 * Told the playback position about once a second while a video plays.
 */
public interface PlaybackTimeListener {
    void onPlaybackTick(int timeMs);
}
