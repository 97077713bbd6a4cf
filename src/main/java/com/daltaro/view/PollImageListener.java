/*
 * Clears the poll view's preview image background when an answer image load is cancelled, finishes
 * or fails, so the pattern shown while waiting goes away however the load ends.
 */
package com.daltaro.view;

import android.graphics.Bitmap;
import android.view.View;

import com.daltaro.callback.ImageLoadListener;

class PollImageListener extends ImageLoadListener {
	final PollView poll;
	
	PollImageListener (PollView pollView) {
		this.poll = pollView;
	}

	private void clearBackground() {
		// The same listener serves both answer images, so the check skips the setter once the
		// first callback has already cleared the background.
		if (poll.previewImage.getBackground() != null) {
			poll.previewImage.setBackground(null);
		}
	}
	
	@Override
	public void onLoadingCancelled (String imageUri, View view) {
		clearBackground();
	}
	
	@Override
	public void onBitmapLoaded (String imageUri, View view, Bitmap loadedImage) {
		clearBackground();
	}

	@Override
	public void onLoadingFailed (String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		clearBackground();
	}
}
