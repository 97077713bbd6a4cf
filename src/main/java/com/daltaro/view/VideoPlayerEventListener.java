/*
 * Handles player events for one VideoSequenceView. It sizes the texture view to the video, hides
 * the preview image once playback is ready, and loops by seeking to the start at the end.
 */
package com.daltaro.view;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.daltaro.imaging.DebugLog;
import com.daltaro.thirdparty.player.ExoPlayerListener;
import com.google.android.exoplayer.ExoPlayer;

class VideoPlayerEventListener implements ExoPlayerListener {

	final VideoSequenceView owner;

	VideoPlayerEventListener(VideoSequenceView o) {
		owner = o;
	}

	@Override
	public void onVideoSizeChanged(int w, int h, float f) {
		if (owner.compact) {
			if (owner.videoPlayer != null) {
				owner.videoPlayer.setVideoSize((float) w, (float) h);
			}
		} else {
			// The full-width layout keeps the aspect ratio: a 1920x1080 video in a 1080-wide frame
			// gets height 1080*1080/1920 = 607.
			int height = (int) ((1.0D * owner.previewFrame.getWidth()) * h / w);
			owner.textureView.setLayoutParams(new FrameLayout.LayoutParams(owner.previewFrame.getWidth(),height,Gravity.CENTER));
			owner.textureView.requestLayout();
		}
	}

	@Override  /** On Exo Player error */
	public void onError(Exception error) {
		// Errors are only logged, and playback state is left as it is.
		DebugLog.error(VideoSequenceView.TAG, "Error occurred in ExoPlayer");
	}

	@Override
	public void onStateChanged(boolean playWhenReady, int state) {
		// The preview image hides once ready. At the end playback returns to the start.
		if (state == ExoPlayer.STATE_READY) {
			owner.previewImage.setVisibility(View.GONE);
		}

		if (state == ExoPlayer.STATE_ENDED) {
			owner.videoPlayer.seekTo(0L);
		}
	}
}
