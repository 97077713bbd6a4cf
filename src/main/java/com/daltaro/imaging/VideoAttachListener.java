/*
 * Ties a looping video player to the window attachment of a TextureView. Attaching creates a
 * player, gives it the texture and sets SequenceVideoHelper to prepare the renderer. Detaching
 * releases the player.
 */
package com.daltaro.imaging;

import android.app.Activity;
import android.view.TextureView;
import android.view.View;

import com.daltaro.model.Sequence;
import com.daltaro.video.ExoVideoPlayer;

/**
 * Creates a video player for the texture view when the view is attached and releases it when detached.
 */
class VideoAttachListener implements View.OnAttachStateChangeListener {

	Sequence sequence;

	TextureView textureView;

	ExoVideoPlayer videoPlayer;

	VideoAttachListener(TextureView tv, Sequence s) {
		textureView = tv;
		sequence = s;
	}

	/**
	 * Clearing the field makes repeated calls harmless and lets a later attach start fresh.
	 */
	public void releasePlayer() {
		if (videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}
	}

	@Override
	public void onViewAttachedToWindow(View view) {
		// The view's context must be an Activity, or this cast throws.
		videoPlayer = new ExoVideoPlayer((Activity) view.getContext(), null, true);

		videoPlayer.setLooping(true);

		videoPlayer.setTextureView(textureView);

		videoPlayer.setVideoPlayerListener(new SequenceVideoHelper((Activity) view.getContext(), videoPlayer, sequence));

		videoPlayer.addExoPlayerListener(new SequenceViewListener(view, videoPlayer));
	}

	@Override
	public void onViewDetachedFromWindow(View view) {
		releasePlayer();
	}

}
