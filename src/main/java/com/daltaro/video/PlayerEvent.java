/*
 * Plain marker values held by VideoPlayer and changed only through its setPlayerState, never by
 * VideoPlayer itself.
 */
package com.daltaro.video;

/**
 * The app's own record of where a player is between preparation, ads and playback.
 */
public enum PlayerEvent {
    INITIAL_STATE,
    MEDIA_PLAYER_PREPARED,
    MEDIA_PLAYER_PLAYING,
    MEDIA_PLAYER_FINISHED,
    AD_VIEW_GONE
}
