package com.daltaro.activities;

import android.view.View;
import android.widget.ImageView;

import com.creator.machinima.R;
import com.d.a.b.f_2;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AsyncCallback2;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.AdBreak;
import com.daltaro.model.Asset;
import com.daltaro.model.Fallback;
import com.daltaro.model.Sequence;
import com.daltaro.video.PlayerEvent;
import com.evlalio.util.Utils;

import java.util.List;

class VideoPage$3
	implements AsyncCallback2
{

	final VideoPage page;
	final AsyncCallback2 callback;

	VideoPage$3(VideoPage videopage, AsyncCallback2 asynccallback2)
	{
		page = videopage;
		callback = asynccallback2;
	}

	public void onSequencesLoaded(List<Sequence> list)
	{
		// This becomes false when there is no first ad break or that break has no fallbacks.
		boolean hasFallbacks = true;
		try
		{
			List<Asset> assetList = VictoriousHelper.getAssetsForSequence(page.sequence);
			// Only a NullPointerException is caught. An empty list throws
			// IndexOutOfBoundsException, which is not caught here.
			page.audioMuted = assetList.get(0).getAudioMuted();
			page.loop = assetList.get(0).getLoop();
		}
		catch (NullPointerException e)
		{
			DebugLog.e(VideoPage.TAG4, "Assets List is empty");
		}
		// Once the end card is showing, the refresh does not touch playback or the caller's
		// callback.
		boolean onEndCard = page.endCardView.getVisibility() == View.VISIBLE;
		if (page.videoPlayer != null && !onEndCard)
		{
			// If preparing the stream fails, the activity finishes and the caller's callback is
			// never told.
			if (page.hasStream && !page.prepareVideoRenderer())
			{
				page.onVideoError();
			} else
			{
				if (page.videoPlayer.getPlayerState() != PlayerEvent.MEDIA_PLAYER_PLAYING)
				{
					if (Utils.isEmpty(page.sequence.getAdBreaks())
							|| Utils.isEmpty(((AdBreak) page.sequence.getAdBreaks().get(0)).getFallbacks()))
					{
						hasFallbacks = false;
					}
					page.hasAdFallbacks = hasFallbacks;
					if (hasFallbacks)
					{
						Fallback fallback = (Fallback) ((AdBreak) page.sequence.getAdBreaks().get(0)).getFallbacks().get(0);
						// Only the first fallback of the first ad break is shown. The player is
						// attached to the container so the ad can be laid out.
						page.adController.show(fallback.getTimeout(), fallback.getPublisherId());
						page.videoPlayer.attachContainer(false, page.mediaContainer);
					} else
					if (page.videoPlayer.getPlayerState() == PlayerEvent.MEDIA_PLAYER_PREPARED)
					{
						// With no ad, a prepared player starts right away. Otherwise AD_VIEW_GONE
						// marks that no ad is pending.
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
				if (page.autoPlay != null)
				{
					String nextPreviewImage = page.autoPlay.getSequence().getPreviewImage();
					String currentPreviewImage = page.sequence.getPreviewImage();
					ImageView imageView = (ImageView) page.findViewById(R.id.endcard_banner_next_video_preview_image);
					f_2.b().a(nextPreviewImage, imageView);
					page.previewImageView = new ImageView(page);
					// The current preview is loaded into a detached image view; initCommentField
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
		DebugLog.e(VideoPage.TAG4, "onFailure is called in refreshSequence()");
		if (page.videoPlayer != null)
		{
			page.videoPlayer.setPlayerState(PlayerEvent.AD_VIEW_GONE);
			// With no sequence data, playback goes on without ads. It starts now if the playback
			// state is 4, otherwise autoplay is turned on so it starts later.
			if (page.videoPlayer.getPlaybackState() == 4)
			{
				page.videoPlayer.start();
			} else
			{
				page.videoPlayer.setAutoPlay(true);
			}
		}
	}

	@Override
	public void onFailure(Throwable throwable)
	{
		// Any Throwable that is not a ServiceException makes this cast throw ClassCastException.
		onFailure((ServiceException) throwable);
	}

	@Override
	public void onSuccess(Object obj)
	{
		onSequencesLoaded((List) obj);
	}
}
