package com.daltaro.fragments;

import android.view.View;

import com.daltaro.imaging.DebugLog;
import com.daltaro.thirdparty.player.ExoPlayerListener;

/**
 * Bridges ExoPlayer events back to MediaFragment: sizing, errors, and closing on end.
 */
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
        // An error only releases the player; the fragment stays open.
        fragment.releasePlayer();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // State 5 is handled as playback ended, which closes the fragment.
            case 5: // playback ended
                fragment.closeFragment();
        }
    }
}
