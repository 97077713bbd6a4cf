/*
 * Reacts to ExoPlayer events for one sequence view. It passes video size changes to the player and
 * hides the still image once playback is ready. When playback ends, it seeks back to the start.
 */
package com.daltaro.imaging;

import android.view.View;

import com.creator.machinima.R;
import com.daltaro.thirdparty.player.ExoPlayerListener;
import com.daltaro.video.ExoVideoPlayer;
import com.google.android.exoplayer.ExoPlayer;

class SequenceViewListener implements ExoPlayerListener {
    ExoVideoPlayer player;
    View view;

    SequenceViewListener(View theView, ExoVideoPlayer player) {
        view = theView;
        this.player = player;
    }

    @Override
    public void onError(Exception e) {
        DebugLog.error("Victorious:SequenceViewHelper", "Error occurred in ExoPlayer");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float ratio) {
        // Only width and height are passed on; the ratio argument is not used.
        player.setVideoSize((float)width, (float)height);
    }

    @Override
    public void onStateChanged(boolean bPlayWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_READY) {

            // Make static image disappear once video kicks in
            view.findViewById(R.id.sequence_image1).setVisibility(View.GONE);
        }
        if (playbackState == ExoPlayer.STATE_ENDED) {
            // On STATE_ENDED, seeking to 0 returns the video to its first frame.
            player.seekTo(0L);
        }
    }

}
