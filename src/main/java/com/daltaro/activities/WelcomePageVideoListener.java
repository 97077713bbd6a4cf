/*
 * ExoPlayer listener for the WelcomePage video. It sizes the video view from the video's aspect
 * ratio, sends tracking pings when playback becomes ready and when it ends, and finishes the page
 * on an error or at the end of playback.
 */
package com.daltaro.activities;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.daltaro.imaging.DebugLog;
import com.daltaro.net.Requests;
import com.daltaro.thirdparty.player.ExoPlayerListener;
import com.evlalio.android.Tools;

class WelcomePageVideoListener implements ExoPlayerListener
{
	final WelcomePage page;
	
	WelcomePageVideoListener(WelcomePage page)
	{
		this.page = page;
	}
	
	@Override
	public void onVideoSizeChanged(int width, int height, float aspectRatio)
	{
		// Despite its name this is the height/width ratio. Example: 1920x1080 gives 0.5625, and
		// 720x1280 gives about 1.778.
		float videoHeight = (float)height / (float)width;

		int outWidth = 0;
		int outHeight = 0;
		Tools tools = new Tools(page.getApplicationContext());

		if (width > height)
		{
			outWidth = tools.width();
			// Landscape: the width is fixed at tools.width(); with tools.width() of 1080 and a
			// ratio of 0.5625, the height is (int)607.5 = 607.
			outHeight = (int)(videoHeight * tools.width());

		}
		else if (width < height)
		{
			// Portrait: the height is fixed at tools.width() and the width shrinks; with 1080 and
			// a ratio of 1.778, the width is about 607.
			outWidth = (int)(tools.width() / videoHeight);
			outHeight = tools.width();
		}
		else
		{
			outWidth = tools.width();
			outHeight = tools.width();
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				outWidth, outHeight);
		// Centering keeps the resized view in the middle of its FrameLayout parent.
		params.gravity = Gravity.CENTER;

		page.videoPlayer.getVideoView()
			.setLayoutParams(params);
		
	}

	@Override
	public void onError(Exception exception) 
	{
		DebugLog.error("Victorious:WelcomePage", "Error occurred in the welcomepage");
		page.finish();
	}

	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) 
	{
		switch(playbackState)
		{
			case(com.google.android.exoplayer.ExoPlayer.STATE_ENDED):
			{
				// Without welcome content, the end of playback sends no ping and the page stays
				// open.
				if (page.welcomeContent != null)
				{
					Requests.sendTrackingPingWithSessionTime(page.welcomeContent.getTracking()
						.getWelcomeVideoEnd(), BaseActivity.getSessionDuration());
					page.finish();
				}
				break;
			}
			case(com.google.android.exoplayer.ExoPlayer.STATE_READY):
			{
				// These calls run each time the player reports READY, which sends the start pings
				// and starts the orientation timer.
				Requests.sendTrackingPing(page.welcomeContent.getTracking().getStart());
				page.orientationTimer.start();
				Requests.sendTrackingPingWithSessionTime(page.welcomeContent.getTracking()
						.getWelcomeVideoStart(), BaseActivity.getSessionDuration());
				break;
			}
		}
	}
}
