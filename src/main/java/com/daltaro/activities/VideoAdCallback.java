/*
 * Handles ad lifecycle events for a VideoPage: it sizes the ad view when the ad shows, and after
 * finish, timeout or failure it reattaches the content player and either restarts it or resumes
 * content. It reads and writes the page's player state, so its branches depend on the transitions
 * VideoPlayerListener makes.
 */
package com.daltaro.activities;

import android.view.View;

import com.daltaro.ads.AdListener;
import com.daltaro.imaging.DebugLog;
import com.daltaro.video.PlayerEvent;
import com.google.android.exoplayer.ExoPlayer;

class VideoAdCallback implements AdListener
{
    final VideoPage page;

    VideoAdCallback(VideoPage page)
    {
        this.page = page;
    }

    @Override
    public void onShow()
    {
        if (this.page.videoPlayer != null)
        {
            // Starts from the player's video width; if content is not yet prepared, scale-to-fit
            // is turned on and the container width is used instead.
            int adHeight = this.page.videoPlayer.getVideoWidth();
            if (this.page.videoPlayer.getPlayerState() != PlayerEvent.MEDIA_PLAYER_PREPARED)
            {
                this.page.videoPlayer.setScaleToFit(true);
                adHeight = this.page.mediaContainer.getWidth();
            }
            this.page.layoutAdView(adHeight, true);
        }
    }

    @Override
    public void onTimeout()
    {
        removeAdView();
    }

    @Override
    public void onFail()
    {
        removeAdView();
    }

    @Override
    public void onFinish()
    {
        // Only a finished ad calls resumeAfterAd; timeout and failure go straight to removeAdView.
        page.resumeAfterAd();
        this.removeAdView();
    }

    private void removeAdView()
    {
        if (page.videoPlayer == null)
        {
            DebugLog.error(VideoPage.TAG, "player is null in removeAdView");
        }

        else
        {
            // On every path the player is reattached, its controls re-enabled and its video made
            // visible before the restart decision.
            page.videoPlayer.attachToContainer(true, page.mediaContainer);
            page.videoPlayer.setControlsEnabled(true);
            page.videoPlayer.getVideoView().setVisibility(View.VISIBLE);

            // Because && binds tighter than ||, the ad view is removed when content is both
            // playing and ready, or whenever an ad is playing; otherwise content is resumed.
            if ((page.videoPlayer.getPlayerState() == PlayerEvent.MEDIA_PLAYER_PLAYING)
                && (page.videoPlayer.getPlaybackState() == ExoPlayer.STATE_READY)
                || page.isAdPlaying())
            {
                page.mediaContainer.removeView((View) page.adView);

                // A prepared player starts now; any other non-playing state becomes AD_VIEW_GONE,
                // which VideoPlayerListener turns into a start once playback is ready.
                if (page.videoPlayer.getPlayerState() == PlayerEvent.MEDIA_PLAYER_PREPARED)
                {
                    page.videoPlayer.setPlayerState(PlayerEvent.MEDIA_PLAYER_PLAYING);
                    page.videoPlayer.start();
                }

                else if (page.videoPlayer.getPlayerState() != PlayerEvent.MEDIA_PLAYER_PLAYING)
                {
                    page.videoPlayer.setPlayerState(PlayerEvent.AD_VIEW_GONE);
                }
            }

            else
            {
                page.resumeContent();
            }
        }
    }

}
