package com.daltaro.activities;

import com.daltaro.thirdparty.SlidingTray;

class VideoPage$4
	implements SlidingTray.OnDrawerOpenListener
{

	final VideoPage page;

	VideoPage$4(VideoPage videopage)
	{
		page = videopage;
	}

	@Override
	public void onDrawerOpened()
	{
		// Opening the comment drawer stops both the end-card countdown and playback.
		page.cancelCountdown();
		page.videoPlayer.pause();
	}
}
