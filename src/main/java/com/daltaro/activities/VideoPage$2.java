package com.daltaro.activities;

import android.view.MotionEvent;
import android.view.View;

class VideoPage$2 implements android.view.View.OnTouchListener {

	final VideoPage page;

	VideoPage$2(VideoPage videopage) {
		page = videopage;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		// Returning false lets the texture view keep handling the touch after the player sees it.
		page.videoPlayer.handleTouch(motionevent);
		return false;
	}
}
