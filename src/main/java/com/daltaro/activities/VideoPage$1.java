package com.daltaro.activities;

import com.daltaro.net.Requests;

import java.util.List;

class VideoPage$1 implements com.daltaro.view.UrlListCallback {

	final VideoPage page;

	VideoPage$1(VideoPage videopage) {
		page = videopage;
	}

	@Override
	public void onUrls(List<String> list) {
		// The position is passed in whole seconds.
		Requests.sendBallisticTrackingPingForVideo(list, page.sequence.getId(),
				1, (int) page.videoPlayer.getCurrentPosition() / 1000);
	}
}
