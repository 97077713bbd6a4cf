/*
 * Forwards ExoPlayer events to its MediaFragment. A size report hides the loading overlay and
 * resizes the view, an error releases the player, and playback end closes the fragment.
 */
package com.daltaro.fragments;

import android.view.View;

import com.daltaro.imaging.DebugLog;
import com.daltaro.thirdparty.player.ExoPlayerListener;
import com.google.android.exoplayer.ExoPlayer;

class PlayerListener implements ExoPlayerListener {
    final MediaFragment fragment;

    PlayerListener(MediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelRatio) {
        // hide the loading view
        fragment.loadingView.setVisibility(View.GONE);
        fragment.resizePlayerView(width, height);
    }

    @Override
    public void onError(Exception error) {
        DebugLog.error(MediaFragment.TAG, "Error occurred in ExoPlayer");
        // The fragment stays open after an error, with the player released.
        fragment.releasePlayer();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Other playback states are ignored.
        switch (playbackState) {
            // The end of playback closes the fragment.
            case ExoPlayer.STATE_ENDED:
                fragment.closeFragment();
        }
    }
}
