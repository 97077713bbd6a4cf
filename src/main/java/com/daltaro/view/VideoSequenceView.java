/*
 * Plays a sequence's video on a TextureView placed over the preview frame. setUpPlayer builds the
 * player, either from onRecycled when autoplay is set or from onPreviewLoaded when autoplay and
 * compact are both set. Each of these paths also marks the view prepared, which canAutoplay
 * reports. prepareVideoRenderer then feeds the sequence's assets to the player, but only while the
 * view is attached to a window. Detaching releases the player and surface. Without autoplay the
 * preview just gets a play button.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltaro.VictoriousHelper;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Asset;
import com.daltaro.model.Sequence;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.thirdparty.player.Renderer;
import com.daltaro.video.ExoVideoPlayer;
import com.daltaro.video.VideoPlayer;
import com.daltaro.video.VideoPlayerListener;
import com.evlalio.android.Tools;

import java.io.IOException;
import java.util.List;

@SuppressLint("ViewConstructor")
public class VideoSequenceView extends SequenceRenderer implements VideoPlayerListener{
	static final String TAG = "MediaApp:" + VideoSequenceView.class.getName();

	private boolean prepared = false;
	/**
	 * Starts true so a renderer can be prepared before the first attach callback.
	 */
	private boolean attachedToWindow = true;
	private Surface surface;
	/**
	 * Null until setUpPlayer runs and again after releasePlayer; prepareVideoRenderer needs it
	 * set, so setUpPlayer must run first.
	 */
	VideoPlayer videoPlayer;
	private Activity activity;
	TextureView textureView;
	private VideoPlayerEventListener playerListener;
	public VideoSequenceView(Context context, Sequence sequence, boolean expandedLayout, boolean compact) {
		super(context, sequence, expandedLayout, compact);
		this.activity = (Activity)context;
	}

	@Override
	public void bind() {
	}

	private void applyVideoRotation(List<Asset> mediaList) {
		// Uses only the first asset and expects the list to be non-empty; rotation is read only
		// for local file URIs.
		if (mediaList.get(0) != null) {
			String videoUrl = mediaList.get(0).getData();

			if (VictoriousHelper.isFileUri(videoUrl)) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(activity, Uri.parse(videoUrl));
				String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				videoPlayer.getVideoView().setRotation(Float.parseFloat(rotation));
			}
		}
	}

	private void setUpPlayer() {
		textureView = new TextureView(activity);
		videoPlayer = new ExoVideoPlayer(activity,null,true);
		previewFrame.addView(textureView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		// Brought to the front so the video draws above the preview image, which the event
		// listener hides once playback is ready.
		textureView.bringToFront();
		videoPlayer.setPlayWhenReady(true);
		videoPlayer.setVideoPlayerListener(this);
		videoPlayer.setTextureView(textureView);
		// playerListener must already be set, which is why both callers create it before calling
		// this.
		videoPlayer.addExoPlayerListener(playerListener);
	}

	@Override
	public void onVideoError() {}

	private void releaseSurface() {
		releasePlayer();
		if ( surface != null ) {
			surface.release();
			surface = null;
		}
	}

	@Override
	public void onStateChanged(int currentWindowIndex, boolean playWhenReady) {}

	@Override  /** returns true if the video player is set up for play */
	public boolean prepareVideoRenderer() {
		boolean started = false;
		// When detached, nothing is built and false is returned.
		if (attachedToWindow) {
			List<Asset> mediaList = VictoriousHelper.getAssetsForSequence(sequence);
			applyVideoRotation(mediaList);
			Renderer renderer = null;

			try {
				renderer = VideoPlayer.buildRenderer(activity, mediaList, videoPlayer.getEventHandler(), true);
				videoPlayer.setRenderer(renderer);
				videoPlayer.prepare();
				started = true;
			} catch (IOException e) {
				DebugLog.error(TAG, "Error generation the renderer for the video player");
			}
		}
		
		return started;
	}

	public void releasePlayer() {
		// Nulling the reference makes repeat calls do nothing.
		if(videoPlayer!=null){
			videoPlayer.release();
			videoPlayer = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedToWindow = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseSurface();
		attachedToWindow = false;
	}

	@Override
	public void onRecycled() {
		if(autoplay) {
			playerListener = new VideoPlayerEventListener(this);
			setUpPlayer();
			prepared = true;
		}
	}

	@Override
	public boolean canAutoplay() {
		return prepared;
	}

	@Override
	public void onPreviewLoaded() {
		// Without autoplay the user starts playback, so a centered play icon is laid over the
		// preview.
		if ( ! autoplay ) {
			ImageView playButton = tools.newImage(StyleHelper.getPlayVideoIconId());
			masterView.addView(playButton,Tools.relativeParam(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT, null));
		}
		
		if(autoplay && compact ){
			playerListener = new VideoPlayerEventListener(this);
			//Video is only pre-prepared if it's compact mode
			prepared = true;
			setUpPlayer();
		}
	}
}
