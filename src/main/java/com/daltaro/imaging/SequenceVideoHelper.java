package com.daltaro.imaging;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.daltaro.VictoriousHelper;
import com.daltaro.model.Asset;
import com.daltaro.model.Sequence;
import com.daltaro.thirdparty.player.Renderer;
import com.daltaro.video.VideoPlayer;
import com.daltaro.video.VideoPlayerListener;

import java.io.IOException;
import java.util.List;

/**
 * Helper class for managing the video player for a sequence view
 */
class SequenceVideoHelper implements VideoPlayerListener {

	/** Parent activity */
	Activity activity;

	/** Video player instance */
	VideoPlayer player;

	/** Sequence to play */
	Sequence sequence;

	/** Constructor
	 * @param v, video player
	 * @param s, sequence
	 */
	SequenceVideoHelper(Activity activity, VideoPlayer v, Sequence s) {
		this.activity = activity;
		player = v;
		sequence = s;
	}

	/** Check for URI with file scheme, and apply rotation, if available
	 * @param assets, list of video assets for sequence
	 */
	private void applyVideoRotation(List<Asset> assets) {
		// Only the first asset is checked for rotation; an empty list throws here.
		if (assets.get(0) != null) {
			String file = assets.get(0).getData();
			// Rotation metadata is read only for local file URIs.
			if (VictoriousHelper.isFileUri(file)) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(activity, Uri.parse(file));
				String meta = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				// parseFloat throws if the video has no rotation key.
				player.getVideoView().setRotation(Float.parseFloat(meta));
			}
		}
	}

	@Override
	public void onStateChanged(int state, boolean ready) {
	}

	@Override
	public void onVideoError() {

	}

	/**
	 * Rotation is applied before the renderer is built, so the view is already turned when
	 * playback starts.
	 */
	@Override
	public boolean prepareVideoRenderer() {
		List<Asset> assets = VictoriousHelper.getAssetsForSequence(sequence);
		// check for rotation
		applyVideoRotation(assets);
		boolean result = true;
		try {
			Renderer r = VideoPlayer.buildRenderer(activity, assets, player.getEventHandler(), true);
			player.setRenderer(r);
			player.prepare();

		} catch (IOException e) {
			DebugLog.error("Victorious:SequenceViewHelper", "Error generation the renderer for the video player");
			// Returning false reports that the renderer could not be built.
			result = false;
		}
		return result;
	}

}
