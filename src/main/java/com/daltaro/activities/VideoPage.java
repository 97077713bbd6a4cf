/*
 * Plays a sequence's video inside a content page and handles its ads, tracking pings and an end
 * card with an autoplay countdown. setupBallistics inflates the media container, builds the player
 * through createVideoPlayer, then wires the end card, its handler, ballistics tracking and the ad
 * controller. refreshSequence reloads the sequence, prepares the renderer for streams, then either
 * shows a fallback ad or starts the player, and loads the end-card preview images. showEndCard
 * relies on that load having set autoPlay, endCard and previewImageView, and starts a countdown
 * driven by endCardHandler. Most user actions call cancelCountdown to stop it.
 */
package com.daltaro.activities;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.ads.AdController;
import com.daltaro.ads.AdDisplay;
import com.daltaro.ads.AdDisplayFactory;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Asset;
import com.daltaro.model.AutoPlay;
import com.daltaro.model.Comment;
import com.daltaro.model.Fallback;
import com.daltaro.model.Sequence;
import com.daltaro.net.Requests;
import com.daltaro.thirdparty.SlidingTray.SlidingTray;
import com.daltaro.thirdparty.player.Renderer;
import com.daltaro.video.ExoVideoPlayer;
import com.daltaro.video.PlayerEvent;
import com.daltaro.video.VideoPlayer;
import com.daltaro.video.VideoPlayerListener;
import com.daltaro.view.BallisticsView;
import com.daltaro.view.ControlsVisibilityListener;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.exoplayer.ExoPlayer;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.List;

/**
 * @brief Render the view for the video page where the current video is playing
 *
 */
public class VideoPage extends ContentPage implements VideoPlayerListener
{
    static final String TAG = "Victorious:" + VideoPage.class.getName();

    /**
     * Taken from the first asset. When true, the player gets no container, no controls listener is
     * attached and no stop ping is sent on pause.
     */
    boolean         loop = false;
    boolean         quarterPingSent = false;
    /**
     * True when autoPlaySequenceId is not empty; only then does refreshSequence prepare the
     * renderer again.
     */
    boolean         hasStream;
    /**
     * Receives the countdown runnable and the delayed messages 0 (after the autoplay timer) and 1
     * (after two seconds).
     */
    VideoPageHandler endCardHandler;
    /**
     * Stamped with the wall-clock time each time prepareVideoRenderer runs.
     */
    long            loadStartMs = 0;
    /**
     * Reset to 0 in prepareVideoRenderer and sent with the view-stop ping in onPause.
     */
    long            viewTimeMs = 0;
    Runnable        progressRunnable;
    /**
     * Read from the first asset and passed to buildRenderer when the renderer is built.
     */
    boolean			audioMuted;
    boolean         halfPingSent = false;
    boolean         threeQuartersPingSent = false;
    FrameLayout     mediaContainer;
    /**
     * Its visibility is how the page tells whether the end card is on screen.
     */
    RelativeLayout  endCardView;
    VideoPlayer     videoPlayer;
    boolean         completePingSent = false;
    protected       AutoPlay autoPlay;

    /**
     * A detached view whose drawable becomes the end-card background in showEndCard.
     */
    ImageView       previewImageView;

    private ControlsVisibilityListener videoControlsListener;
    private com.daltaro.activities.VideoPlayerListener playerListener;

    // Ads
    AdDisplay adView;
    AdController adController;
    /**
     * Remembered so a change back to portrait lays the ad view out again only when a fallback ad
     * was used.
     */
    boolean hasAdFallbacks;
    /**
     * Full-size black layer, hidden at creation.
     */
    LinearLayout blackOverlay;

    @Override
    public void refreshSequence(final ApiCallback<List<Sequence>> callback) {
        // The caller's callback is wrapped. Its onSuccess runs only when a player exists, the end
        // card is hidden and, for streams, the renderer was prepared; onFailure always runs on a
        // failure.
        super.refreshSequence(new ApiCallback()
        {

        	final VideoPage page = VideoPage.this;

        	public void onSequencesLoaded(List<Sequence> list)
        	{
        		// Starts true and is cleared when there are no ad breaks or the first break has no
        		// fallbacks.
        		boolean hasFallbacks = true;
        		try
        		{
        			List<Asset> assetList = VictoriousHelper.getAssetsForSequence(page.sequence);
        			// A null list throws NullPointerException and an empty list throws
        			// IndexOutOfBoundsException; both are caught below.
        			page.audioMuted = assetList.get(0).getAudioMuted();
        			page.loop = assetList.get(0).getLoop();
        		}
        		catch (NullPointerException | IndexOutOfBoundsException e)
        		{
        			DebugLog.error(VideoPage.TAG, "Assets List is empty");
        		}
        		// While the end card shows, nothing about playback is changed and the caller's
        		// callback is not called.
        		boolean onEndCard = page.endCardView.getVisibility() == View.VISIBLE;
        		if (page.videoPlayer != null && !onEndCard)
        		{
        			// A failed renderer preparation ends the activity through onVideoError.
        			if (page.hasStream && !page.prepareVideoRenderer())
        			{
        				page.onVideoError();
        			} else
        			{
        				// A player that is already playing is left alone; ad and start handling
        				// apply only before playback.
        				if (page.videoPlayer.getPlayerState() != PlayerEvent.MEDIA_PLAYER_PLAYING)
        				{
        					if (Utils.isEmpty(page.sequence.getAdBreaks())
        							|| Utils.isEmpty(page.sequence.getAdBreaks().get(0).getFallbacks()))
        					{
        						hasFallbacks = false;
        					}
        					page.hasAdFallbacks = hasFallbacks;
        					if (hasFallbacks)
        					{
        						// Only the first fallback of the first ad break is used; its
        						// timeout and publisher id go to the ad controller.
        						Fallback fallback = page.sequence.getAdBreaks().get(0).getFallbacks().get(0);
        						page.adController.show(fallback.getTimeout(), fallback.getPublisherId());
        						page.videoPlayer.attachToContainer(false, page.mediaContainer);
        					} else
        					if (page.videoPlayer.getPlayerState() == PlayerEvent.MEDIA_PLAYER_PREPARED)
        					{
        						page.videoPlayer.start();
        						page.videoPlayer.setPlayerState(PlayerEvent.MEDIA_PLAYER_PLAYING);
        					} else
        					{
        						page.videoPlayer.setPlayerState(PlayerEvent.AD_VIEW_GONE);
        					}
        				}
        				if (page.sequence.getEndCard() != null)
        				{
        					page.endCard = page.sequence.getEndCard();
        					page.autoPlay = page.endCard.getAutoPlay();
        				}
        				// If the refreshed sequence has no end card, an autoPlay set earlier is
        				// kept and its images are loaded again.
        				if (page.autoPlay != null)
        				{
        					String nextPreviewImage = page.autoPlay.getSequence().getPreviewImage();
        					String currentPreviewImage = page.sequence.getPreviewImage();
        					ImageView imageView = (ImageView) page.findViewById(R.id.endcard_banner_next_video_preview_image);
        					ImageLoader.getInstance().displayImage(nextPreviewImage, imageView);
        					page.previewImageView = new ImageView(page);
        					// The current preview is loaded into a detached image view; showEndCard
        					// later uses it as the end-card background.
        					Styles.loadImageInto(currentPreviewImage, page.previewImageView, 190);
        				}
        				if (callback != null)
        				{
        					callback.onSuccess(list);
        				}
        			}
        		}
        	}

        	@Override
        	public void onFailure(ServiceException serviceexception)
        	{
        		if (callback != null)
        		{
        			callback.onFailure(serviceexception);
        		}
        		DebugLog.error(VideoPage.TAG, "onFailure is called in refreshSequence()");
        		if (page.videoPlayer != null)
        		{
        			page.videoPlayer.setPlayerState(PlayerEvent.AD_VIEW_GONE);
        			// With no sequence data, playback goes on without ads. It starts now if the playback
        			// state is ready, otherwise autoplay is turned on so it starts later.
        			if (page.videoPlayer.getPlaybackState() == ExoPlayer.STATE_READY)
        			{
        				page.videoPlayer.start();
        			} else
        			{
        				page.videoPlayer.setPlayWhenReady(true);
        			}
        		}
        	}

        	@Override
        	public void onFailure(Throwable throwable)
        	{
        		// Expects a ServiceException; any other Throwable type fails the cast with
        		// ClassCastException.
        		onFailure((ServiceException) throwable);
        	}

        	@Override
        	public void onSuccess(Object obj)
        	{
        		onSequencesLoaded((List) obj);
        	}
        });
    }

    /**
     * Needs autoPlay, endCard and previewImageView to be set by refreshSequence. resetEndCard runs
     * first so the countdown widgets hidden by an earlier cancel are visible again before the
     * countdown restarts.
     */
    final void showEndCard()
    {
    	resetEndCard();
    	hideUnsupportedButtons();

        Drawable previewImage = previewImageView.getDrawable();

        // Falls back to the background when the image loader has not set a drawable.
        if (previewImage == null) {
            previewImage = previewImageView.getBackground();
        }

        View tempView = findViewById(R.id.ballistics);
        setupCommentTray(tempView);
        endCardView.setBackground(previewImage);

        showReplayButton();

        showUpNextBanner();
        startCountdown();
        // Message 0 fires when the countdown runs out; cancelCountdown removes it.
        endCardHandler.sendEmptyMessageDelayed(0, autoPlay.getTimerMs());
    }


    private void showReplayButton() {
        ImageView currentVideoThumbnail = (ImageView) endCardView.findViewById(R.id.nextcard_replaybutton_current_video_imageview);
        TextView currentVideoTitle = (TextView) findViewById(R.id.endcard_replaybutton_current_video_title_textview);
        currentVideoThumbnail.setVisibility(View.VISIBLE);
        currentVideoTitle.setVisibility(View.VISIBLE);

        Drawable d = currentVideoThumbnail.getDrawable();
        Styles.tintDrawable(d, Styles.VideoEndCardReplayImage);

        currentVideoTitle.setText(sequence.getDescription());
    }

    private void showUpNextBanner() {
    	TextView tv = (TextView) findViewById(R.id.endcard_banner_line1);

    	tv.setText(autoPlay.getStreamName());
    	TextView tv2 = (TextView) findViewById(R.id.endcard_banner_line2);
    	tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0F);
    	tv2.setText(R.string.endcard_upnext);

    	// Message 1 fires two seconds later. cancelCountdown does not remove it.
    	endCardHandler.sendEmptyMessageDelayed(1, 2000L);
    }

    /**
     * Replaces the Up next text with the next sequence's description, its user's avatar and name,
     * and hides the second banner line.
     */
    final void populateSequenceBanner() {
        TextView tv = (TextView) findViewById(R.id.endcard_banner_line1);
        TextView tv2 = (TextView) findViewById(R.id.endcard_banner_line2);
        ImageView iv = (ImageView) findViewById(R.id.endcard_avatar);
        TextView tv3 = (TextView) findViewById(R.id.endcard_username);

        tv2.setVisibility(View.GONE);
        Sequence seq = autoPlay.getSequence();
        tv.setText(seq.getDescription());

        iv.setPadding(0, Styles.END_CARD_AVATAR_PADDING, 0, Styles.END_CARD_AVATAR_PADDING);
        Styles.loadImage(iv, VictoriousHelper.getProfileImageUrl(seq.getUser()), Styles.END_CARD_AVATAR_SIZE);

        tv3.setPadding(Styles.END_CARD_USERNAME_PADDING, 0, 0, 0);
        tv3.setText(seq.getUser().getName());
    }

    /**
     * Ticks every 40 ms. With a 5000 ms timer there are 125 steps of 0.8 percent each, so the
     * wheel falls from 100 toward 0. The seconds text runs from 5 down to 1 until remainingMs
     * reaches 0.
     */
    private void startCountdown() {
        final long durationMs = autoPlay.getTimerMs();
        progressRunnable = new Runnable()
        {

        	final VideoPage page = VideoPage.this;
        	int remainingMs = (int) durationMs;
        	DonutProgress progressWheel = (DonutProgress) page.findViewById(R.id.endcard_banner_progress_wheel_widget);
        	TextView secondsText = (TextView) page.findViewById(R.id.endcard_banner_progress_wheel_seconds);
        	float progress = 0.0F;
        	int msPerStep = 40;
        	// whole number of countdown steps (integer division)
        	float stepCount = durationMs / msPerStep;
        	float progressPerStep = 100.0F / stepCount;

        	@Override
        	public void run()
        	{
        		if (remainingMs > 0)
        		{
        			// (remainingMs - 1) / 1000 is integer division before floor: 1000 ms left
        			// shows 1, and 1001 ms shows 2.
        			int secondsLeft = (int) Math.floor((remainingMs - 1) / 1000) + 1;
        			progressWheel.setProgress((int) (100.0F - (progress += progressPerStep)));
        			secondsText.setText(String.valueOf(secondsLeft));
        			remainingMs -= msPerStep;
        			long uptimeMillis = SystemClock.uptimeMillis();
        			// align the next tick to a 10 ms boundary
        			long nextInvocationTime = uptimeMillis - uptimeMillis % 10L + msPerStep;
        			page.endCardHandler.postAtTime(page.progressRunnable, nextInvocationTime);
        		}
        	}
        };
        // The first tick runs at once on the calling thread; later ticks come from endCardHandler.
        progressRunnable.run();
    }

    /**
     * Has an effect only while the end card is visible. It hides the wheel and seconds and removes
     * both the pending tick and the autoplay message 0.
     */
    final void cancelCountdown() {
        if (endCardView.getVisibility() == View.VISIBLE) {
            DonutProgress progressWheel = (DonutProgress) findViewById(R.id.endcard_banner_progress_wheel_widget);
            TextView secondsText = (TextView) findViewById(R.id.endcard_banner_progress_wheel_seconds);

            progressWheel.setVisibility(View.GONE);
            secondsText.setVisibility(View.GONE);

            endCardHandler.removeCallbacks(progressRunnable);
            endCardHandler.removeMessages(0);
        }
    }

    private void updateRepostButton(){
		// Once reposted, the icon and label switch and the icon stops taking clicks. Nothing here
		// switches them back.
		if(sequence.hasReposted()){
			((ImageButton) endCardView.findViewById(R.id.endcard_button_repost_icon)).setImageResource(R.drawable.endcard_action_reposted);

			((TextView) endCardView.findViewById(R.id.endcard_button_repost_tv)).setText(R.string.endcard_supports_reposted);
			endCardView.findViewById(R.id.endcard_button_repost_icon).setClickable(false);
			endCardView.findViewById(R.id.endcard_button_repost_icon).invalidate();
		}
    }

    // Remove buttons that are not available in Sequence Permissions
    private void hideUnsupportedButtons() {
    	updateRepostButton();
	    // Remix
	    int permissions = sequence.getPermissions();
	    // The bit test needs every bit of the flag to be set; otherwise the button is removed.
	    if ((permissions & Sequence.PERMISSION_REMIX) != Sequence.PERMISSION_REMIX) {
		    endCardView.findViewById(R.id.endcard_button_gif).setVisibility(View.GONE);
	    }

	    // Share
	    if (!endCard.supportsShare()) {
	    	endCardView.findViewById(R.id.endcard_button_share).setVisibility(View.GONE);
	    }


	    // Repost
	    if ((permissions & Sequence.PERMISSION_REPOSTS) != Sequence.PERMISSION_REPOSTS) {
	    	endCardView.findViewById(R.id.endcard_button_repost).setVisibility(View.GONE);
	    }
    }

    private void showNoAssetsToast(){
		String message = Resource.getString(R.string.videopage_no_assets);
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
    }

    @Override
	public void onVideoError()
	{
		DebugLog.error(TAG, "Error loading video.");
		// Any playback error closes the page.
		finish();
	}

	/**
	 * State changes are handled by the page's ExoPlayerListener (activities.VideoPlayerListener).
	 */
	@Override
	public void onStateChanged(int state, boolean playWhenReady) {
	}

	/**
	 * True while the ad view is laid over the video.
	 */
	boolean isAdPlaying() {
		// The ad view counts as shown only while it is a direct child of mediaContainer.
		return adView != null && ((View) adView).getParent() == mediaContainer;
	}

	/**
	 * Undoes the ad's layout once the ad has finished: the video scales normally again and takes
	 * touches over its whole height.
	 */
	void resumeAfterAd() {
		if (videoPlayer != null) {
			videoPlayer.setScaleToFit(false);
			videoPlayer.setAdViewHeight(0);
		}
	}

	/**
	 * Goes on with the video when no ad is on screen: a prepared video starts now, any other one
	 * once it is ready (AD_VIEW_GONE).
	 */
	void resumeContent() {
		// A prepared video is marked as playing before start; a playing video is not touched.
		if (videoPlayer.getPlayerState() == PlayerEvent.MEDIA_PLAYER_PREPARED) {
			videoPlayer.setPlayerState(PlayerEvent.MEDIA_PLAYER_PLAYING);
			videoPlayer.start();
		} else if (videoPlayer.getPlayerState() != PlayerEvent.MEDIA_PLAYER_PLAYING) {
			videoPlayer.setPlayerState(PlayerEvent.AD_VIEW_GONE);
		}
	}

	/**
	 * Sizes the video view for media of the given size. Dimensions are derived from the screen
	 * width in tools.width().
	 */
	void changeSurfaceDimensions(int mediaWidth, int mediaHeight) {
		int surfaceWidth;
		int surfaceHeight;

		//handle all possible dimension
		if(videoPlayer.getVideoView() == null){
			DebugLog.error(TAG, "SurfaceView is null in changeSurfaceDimensions");
		}

		else{
			// Height over width, for example 720 high by 1280 wide gives about 0.56. A zero width
			// makes this infinite or NaN.
			float screenProportion = (float) mediaHeight / (float) mediaWidth;
			// Screen sizes come from the application context.
			Tools tools = new Tools(getApplicationContext());
			// Landscape media: the view is as wide as the screen. In landscape the screen height
			// is used as its height; otherwise the height follows the aspect ratio.
			if (mediaWidth > mediaHeight) {
				surfaceWidth = tools.width();
				if(videoPlayer.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					surfaceHeight = tools.height();
				} else {
					surfaceHeight = (int) (screenProportion * tools.width());
				}
			}

			else if (mediaWidth < mediaHeight) {
				// Portrait media is as tall as the screen is wide. For example, a 1080 screen width
				// and a 1.78 ratio give a width of 607.
				surfaceWidth = (int) (tools.width() / screenProportion);
				surfaceHeight = tools.width();
			}

			else{
				surfaceWidth = tools.width(); // setting surface size to screen size in square case
				surfaceHeight = tools.width();
			}

			// The view is centred in its frame, so a size smaller than the screen leaves equal
			// margins.
			FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(surfaceWidth, surfaceHeight, Gravity.CENTER);
			videoPlayer.getVideoView().setLayoutParams(surfaceParams);
		}
	}

    /**
     * The player gets the ad height first. The ad view is removed and added again so the new
     * full-width, top-aligned layout params take effect, and it is brought to the front over the
     * video and the black overlay.
     */
    public void layoutAdView(int height, boolean show) {
        videoPlayer.setAdViewHeight(height);

        // re-add the ad view when it is already in the layout or it is to be shown
        boolean inLayout = adView != null && ((View)adView).getParent() == mediaContainer;
        if (inLayout || show) {
	        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(tools.width(), height);
	        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

	        View adLayout = (View)adView;
	        if (inLayout) mediaContainer.removeView(adLayout);
	        mediaContainer.addView(adLayout, adParams);
	        adLayout.setVisibility(View.VISIBLE);
	        adLayout.bringToFront();
        }
    }

    /**
     * Passes false, so the ad view is laid out only if it is already attached.
     */
    private void setVideoHeight(int height) {
        layoutAdView(height, false);
    }

	/**
	 * This method is needed to override super method
	 */
	@Override
	protected void setupCommentTray(View videoView) {
		super.setupCommentTray(videoView);
		// Opening the comment drawer stops the end-card countdown and pauses playback.
		commentTray.setOnDrawerOpenListener(new SlidingTray.OnDrawerOpenListener()
		{

			final VideoPage page = VideoPage.this;

			@Override
			public void onDrawerOpened()
			{
				page.cancelCountdown();
				page.videoPlayer.pause();
			}
		});
	}

    /**
     * Returns true only when the first asset's data starts with "file". Callers use this to pick
     * local-file handling.
     */
    private boolean isLocalFile() {
		if (sequence == null) {
			return false;
		}

	    List<Asset> assetList = VictoriousHelper.getAssetsForSequence(sequence);
	    if (Utils.isEmpty(assetList)) {
	    	return false;
        }
	    // Only the first asset decides; an asset list of any other shape counts as not local.
	    return assetList.get(0).getData().startsWith("file");
    }

    @Override
    protected void onCommentSent(Comment comment) {
        Asset a = getFirstAsset();

        if (a != null) {
            comment.setAssetId(a.getId());
            // Long division truncates to whole seconds, so 12345 ms is stored as 12.0.
            comment.setRealTime((float) (videoPlayer.getCurrentPosition() / 1000L));
        }
    }

    @Override
    protected boolean onCommentTouch(MotionEvent event) {
        // Only the initial touch cancels; later move and up events pass straight to the
        // superclass.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // pause the autoplay countdown
            cancelCountdown();
        }
        return super.onCommentTouch(event);
    }

	@Override
	protected void openImageWorkspace()
	{
		videoPlayer.pause();
        // A finished video means the end card may be counting down, so it is cancelled before the
        // workspace opens.
        if(videoPlayer.getPlayerState() == PlayerEvent.MEDIA_PLAYER_FINISHED) {
            cancelCountdown();
        }
		super.openImageWorkspace();
	}

	/**
	 * Needs mediaContainer to be inflated, because the texture view is looked up inside it. The
	 * sequence must have at least one asset, since only IllegalStateException is caught.
	 */
	private boolean createVideoPlayer() {
		try {
            // Initialize the video player
            TextureView displayTV = (TextureView) mediaContainer.findViewById(R.id.video_texture_view);

            List<Asset> assetList = VictoriousHelper.getAssetsForSequence(sequence);
            loop = assetList.get(0).getLoop();

            // A looping player gets a null container, and no controls listener is attached below.
            videoPlayer = new ExoVideoPlayer(this, loop ? null : mediaContainer, false);
            videoPlayer.setVideoPlayerListener(this);
            hasStream = !Utils.isEmpty(autoPlaySequenceId);
            videoPlayer.setHasStream(hasStream);
            displayTV.setOnTouchListener(new View.OnTouchListener() {

            	final VideoPage page = VideoPage.this;

            	@Override
            	public boolean onTouch(View view, MotionEvent motionevent) {
            		page.videoPlayer.handleTouch(motionevent);
            		// Returns false so the touch is not consumed and still reaches other handlers.
            		return false;
            	}
            });
            // Initialize the surface
            videoPlayer.setTextureView(displayTV);
            videoPlayer.addExoPlayerListener(playerListener);
            if(!loop) {
                videoPlayer.getVideoControls().setVideoControlsDisplayListener(videoControlsListener);
            }
            videoPlayer.setPlaybackProgressListener(new PlaybackProgressListener(this));

            // initializing the black fade
            blackOverlay = new LinearLayout(this);
            blackOverlay.setBackgroundColor(Color.BLACK);
            blackOverlay.setVisibility(View.GONE);

            LinearLayout blackOverlayHolder = new LinearLayout(this);
            blackOverlayHolder.addView(blackOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Added after the texture view, so the overlay draws above the video.
            mediaContainer.addView(blackOverlayHolder);
			return true;
		} catch (IllegalStateException e) {
			DebugLog.error(TAG, "Exception creating video player", e);
			finish();
			return false;
		}
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();

        if (videoPlayer != null) {
            // cleanUp runs before releaseVideoPlayer, which also clears the field.
            videoPlayer.cleanUp();
            releaseVideoPlayer();
        }
    }

    @Override
	protected void onPause() {
		super.onPause();
        videoPlayer.pause();

		// If a view is not being seen send a stopped ping
		if (!loop && videoPlayer != null &&
				videoPlayer.getPlaybackState() == ExoPlayer.STATE_READY
		   && videoPlayer.getPlayerState() == PlayerEvent.MEDIA_PLAYER_PLAYING) {
			Requests.sendTrackingPingWithLoadTimeAndViewTime(sequence.getTracking().getViewStop(),
					viewTimeMs, videoPlayer.getCurrentPosition());
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        // if the AutoPlay has a sequence, persist the sequence id. Otherwise, we don't care
        if (autoPlay != null && autoPlay.getSequence().getId() != null) {
            outState.putSerializable("autoPlaySeqId", autoPlay.getSequence().getId());
        }
	}

	@Override
	public void openContentActionSheet(View v){
		if(videoPlayer.getPlayerState() == PlayerEvent.MEDIA_PLAYER_PLAYING) {
			videoPlayer.pause();
		}

		cancelCountdown();
		super.openContentActionSheet(v);
	}

	@Override
	protected void openGifWorkspace()
	{
		videoPlayer.pause();
        if(videoPlayer.getPlayerState() == PlayerEvent.MEDIA_PLAYER_FINISHED) {
            cancelCountdown();
        }
		super.openGifWorkspace();
	}

	@Override
	protected void openVideoWorkspace()
	{
        videoPlayer.pause();
        if(videoPlayer.getPlayerState() == PlayerEvent.MEDIA_PLAYER_FINISHED) {
            cancelCountdown();
        }
		super.openVideoWorkspace();
	}


    ////////////////////////////////// Video Renderer Management ///////////////////////////////////////

    @Override
    public boolean prepareVideoRenderer()
    {
        // Each preparation restarts the load timer and clears the view time.
        loadStartMs = System.currentTimeMillis();
        viewTimeMs = 0;

        List<Asset> assets = VictoriousHelper.getAssetsForSequence(sequence);

        // Prepare for FileRenderer
        if (isLocalFile()) {
            // Local files carry their rotation in metadata; it is read as degrees and applied to
            // the video view.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(this, Uri.parse(assets.get(0).getData()));
            String rotation = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            videoPlayer.getVideoView().setRotation(Float.parseFloat(rotation));
        }

        try
        {
            // On IOException the user sees the no-assets toast and the method returns false, so
            // refreshSequence ends the page.
            Renderer renderer = VideoPlayer.buildRenderer(this, assets, videoPlayer.getEventHandler(), audioMuted);
            videoPlayer.setRenderer(renderer);
            videoPlayer.prepare();

            return true;
        }
        catch (IOException e) {
            DebugLog.error(TAG, "Error generation the renderer for the video player");
            showNoAssetsToast();
        }

        return false;
    }

	///////////////////////////////// Visually updated elements /////////////////////////////

	private Asset getFirstAsset() {
		List<Asset> assetList = VictoriousHelper.getAssetsForSequence(sequence);
		// An empty list gives null, which onCommentSent treats as no asset.
		return assetList.isEmpty() ? null : assetList.get(0);
	}

	private void resetEndCard()
	{
		// Also tells the controls listener that the controls are visible, and shows the countdown
		// widgets again after an earlier cancelCountdown hid them.
		mediaContainer.setBackgroundColor(Color.BLACK);
        videoControlsListener.onVisibilityChanged(true);

		DonutProgress progressWheel = (DonutProgress) endCardView.findViewById(R.id.endcard_banner_progress_wheel_widget);
		TextView secondsText = (TextView) endCardView.findViewById(R.id.endcard_banner_progress_wheel_seconds);
		progressWheel.setVisibility(View.VISIBLE);
		secondsText.setVisibility(View.VISIBLE);
		endCardView.setVisibility(View.VISIBLE);
	}


	////////////////////////////////////////// User Features //////////////////////////////////////

	@SuppressWarnings("unused")
	public void onClickGif(View v) {
		cancelCountdown();
		VictoriousHelper.remixSequence(this, sequence, getMediaView(), true);
	}

	@SuppressWarnings("unused")
	public void onClickShare(View v) {
		cancelCountdown();
		VictoriousHelper.shareSequence(this, sequence);
	}

	@SuppressWarnings("unused")
	public void onClickRepost(View v) {
		cancelCountdown();
		VictoriousHelper.repostSequenceDefault(VideoPage.this, sequence);
		// Marked as reposted right after the repost call, so the button changes at once.
		sequence.setHasReposted(true);
		updateRepostButton();
	}

    @SuppressWarnings("unused")
	public void playEndCardVideo(View v) {
        cancelCountdown();
        // recreate rebuilds the activity, and onSaveInstanceState runs as part of it, storing the
        // autoplay sequence id.
        recreate();
    }

    @SuppressWarnings("unused")
	public void replayCurrentVideo(View v) {
        cancelCountdown();
        // The end card is hidden before replay so refreshSequence's end-card check no longer
        // blocks playback changes.
        endCardView.setVisibility(View.GONE);
        videoPlayer.replay();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        int incomingOrientation = newConfig.orientation;
        // Set before the layout update because the branch below reads the orientation back from
        // the player.
        videoPlayer.setOrientation(incomingOrientation);
		View commentBar = findViewById(R.id.content_comment_bar);
		View commentDivider = findViewById(R.id.content_comment_divider);

		videoPlayer.updateLayoutForOrientation(incomingOrientation);

		if (videoPlayer.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		{
			// Close the dialog if it is open.
			DialogFragment frag = (DialogFragment) getFragmentManager().findFragmentByTag(
					VictoriousHelper.contentActionSheetClassName);
			if (frag != null && frag.isVisible()) {
				frag.dismiss();
            }

			commentBar.setVisibility(View.GONE);
			commentDivider.setVisibility(View.GONE);
			if (commentTray != null) {
				commentTray.setVisibility(View.GONE);
            }
            if(!loop) {
			    videoControlsListener.onVisibilityChanged(false);
            }
            creationBar.setVisibility(View.GONE);

			//Set video height on landscape.
			int height = tools.height();
            // In landscape the screen height is passed on as the ad view height, whether or not an
            // ad is shown.
            setVideoHeight(height);
			VictoriousHelper.hideKeyboard(getApplicationContext(), commentField);

		}
		else // portrait
		{
			commentBar.setVisibility(View.VISIBLE);
			commentDivider.setVisibility(View.VISIBLE);
			creationBar.setVisibility(View.VISIBLE);


			// The tray is reset and shown again only when there are comments.
			if (getCommentCount() > 0 && commentTray != null)
			{
				commentTray.reset();
				commentTray.setVisibility(View.VISIBLE);
			}

			int height = tools.height();

			if (hasAdFallbacks) {
                setVideoHeight(height);
			}
		}
	}

	///////////////////////////////// Media Player Callback Methods /////////////////////////////

    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void releaseVideoPlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            // Clearing the field makes the later null-checked calls skip the player.
            videoPlayer = null;
        }
    }

    @Override
    protected void setupBallistics() {
        ViewGroup container = (ViewGroup) findViewById(R.id.media_container);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, then added with match-parent params. This must happen before
        // createVideoPlayer, which looks up the texture view in mediaContainer.
        mediaContainer = (FrameLayout) inflater.inflate(R.layout.activity_video_page, (FrameLayout) findViewById(R.id.media_container), false);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(mediaContainer, containerParams);

        videoControlsListener = new VideoControlsListener(this);

        Styles.loadImage(imageLoadingListener, sequence.getPreviewImage(), 0);

        playerListener = new com.daltaro.activities.VideoPlayerListener(this);

        // The end card, handler, ballistics tracking and ads are set up only if the player was
        // created; otherwise the activity is already finishing.
        if (createVideoPlayer()) {
			endCardView = (RelativeLayout) findViewById(R.id.endcard_view);
			endCardHandler = new VideoPageHandler(VideoPage.this);

            BallisticsView ballisticsView = (BallisticsView) findViewById(R.id.ballistics);
            ballisticsView.setSequence(sequence);
            ballisticsView.setBallisticsInvocationListener(new com.daltaro.view.UrlListCallback() {

            	final VideoPage page = VideoPage.this;

            	@Override
            	public void onUrls(List<String> list) {
            		// The position is cast to int before dividing by 1000, so the ping carries
            		// whole seconds.
            		Requests.sendBallisticTrackingPingForVideo(list, page.sequence.getId(),
            				1, (int) page.videoPlayer.getCurrentPosition() / 1000);
            	}
            });


			adView = AdDisplayFactory.create(this);
			adController = new AdController(new VideoAdCallback(this), adView);

            // Local files start playing as soon as they are ready, without waiting for
            // refreshSequence.
            if (isLocalFile()) {
                videoPlayer.setPlayWhenReady(true);
            }
		}
    }
}
