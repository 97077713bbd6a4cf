/*
 * Reacts to player events for one GifPreviewHolder. It resizes the texture to the video's aspect,
 * seeks back to the start when playback ends and releases the player on an error.
 */
package com.daltaro.adapter;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.daltaro.imaging.DebugLog;
import com.daltaro.thirdparty.player.ExoPlayerListener;
import com.google.android.exoplayer.ExoPlayer;

class PreviewPlayerListener implements ExoPlayerListener {
    final GifPreviewHolder holder;

    PreviewPlayerListener(GifPreviewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelRatio) {
        // Scales the video to the row's width: a 1080-wide row and a 480x270 video give a height
        // of 607.
        int constrainedHeight = (int) ((double) holder.itemView.getWidth() * height / width);

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                holder.itemView.getWidth(),
                constrainedHeight,
                Gravity.CENTER
        );

        this.holder.textureView.setLayoutParams(layout);
        this.holder.textureView.requestLayout();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // Seeking to 0 at the end of playback restarts the clip.
            case ExoPlayer.STATE_ENDED:
                this.holder.player.seekTo(0L);
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        DebugLog.error("Victorious:GifAdapter", "Error occurred in ExoPlayer");
        // After this the holder's player is null, so later preparePlayer calls do nothing.
        holder.releasePlayer();
    }
}
