package com.daltaro.thirdparty.player;

import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;

/**
 * A media source that a player can be prepared with.
 */
public interface Renderer {
    /**
     * Hands the source to the player's engine, which then prepares it.
     */
    void prepare(ExoPlayer player) throws IOException;
}
