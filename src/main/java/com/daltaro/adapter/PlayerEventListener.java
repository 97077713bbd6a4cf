package com.daltaro.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.daltaro.imaging.DebugLog;
import com.daltaro.thirdparty.player.ExoPlayerListener;
import com.google.android.exoplayer.ExoPlayer;

/**
 * Sizes the inline video to the container width and hides the thumbnail and loops playback based
 * on player state.
 */
class PlayerEventListener implements ExoPlayerListener {
    final CommentView commentView;

    PlayerEventListener(CommentView commentView) {
        this.commentView = commentView;
    }

    // called when the video width / height changes
    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // Keeps the aspect ratio at the container width, for example width 1080 and video
        // 1920x1080 give a height of 607. This assumes width is non-zero.
        int finalHeight = (int) (commentView.mediaContainer.getWidth() * 1.0 * height / width);
        commentView.textureView.setLayoutParams(new RelativeLayout.LayoutParams(commentView.mediaContainer.getWidth(), finalHeight));
        commentView.textureView.requestLayout();
    }

    @Override
    public void onError(Exception error) {
        DebugLog.error(CommentAdapter.TAG, "Error occurred in ExoPlayer");
    }

    // onStateChanged - listen to player state changes, in particular hide the thumbnail and play image on start
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // ready state: hide image and play icon on start
        if (playbackState == ExoPlayer.STATE_READY) {
            commentView.thumbnailView.setVisibility(View.GONE);
            commentView.playIconView.setVisibility(View.GONE);
        }
        // ended state: the video has finished playing, loop the video
        if (playbackState == ExoPlayer.STATE_ENDED) {
            // Seeking to 0 after the end replays the video; autoplay is on, so playback continues.
            commentView.videoPlayer.seekTo(0L);
        }
    }
}
