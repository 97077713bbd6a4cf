package com.daltaro.activities;

import android.os.SystemClock;
import android.widget.TextView;

import com.creator.machinima.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

class VideoPage$5
	implements Runnable
{

	final VideoPage page;
	final long durationMs;
	int remainingMs;
	DonutProgress progressWheel;
	TextView secondsText;
	float progress;
	int msPerStep;
	float stepCount;
	float progressPerStep;

	VideoPage$5(VideoPage videopage, long duration)
	{
		page = videopage;
		durationMs = duration;
		remainingMs = (int) durationMs;
		progressWheel = (DonutProgress) page.findViewById(R.id.endcard_banner_progress_wheel_widget);
		secondsText = (TextView) page.findViewById(R.id.endcard_banner_progress_wheel_seconds);
		progress = 0.0F;
		msPerStep = 40;
		// whole number of countdown steps (integer division)
		stepCount = durationMs / msPerStep;
		progressPerStep = 100.0F / stepCount;
	}

	@Override
	public void run()
	{
		if (remainingMs > 0)
		{
			// Seconds left are rounded up. For example, 4960 ms left shows 5 and 4000 ms shows 4.
			int secondsLeft = (int) Math.floor((remainingMs - 1) / 1000) + 1;
			// The wheel empties from 100 toward 0 as progress builds up.
			progressWheel.setProgress((int) (100.0F - (progress += progressPerStep)));
			secondsText.setText(String.valueOf(secondsLeft));
			remainingMs -= msPerStep;
			long uptimeMillis = SystemClock.uptimeMillis();
			// align the next tick to a 10 ms boundary
			long nextInvocationTime = uptimeMillis - uptimeMillis % 10L + msPerStep;
			page.endCardHandler.postAtTime(page.progressRunnable, nextInvocationTime);
		}
	}
}
