/*
 * Turns ExoPlayer callbacks into VideoPage updates: it sizes the video surface, records the time
 * to first ready, advances the page's own player state, and at the end either loops or sends the
 * completion ping and shows the end card. It shares the ping flags with PlaybackProgressListener
 * and the player state with VideoAdCallback.
 */
package com.daltaro.activities;

import android.view.View;

import com.creator.machinima.R;
import com.daltaro.imaging.DebugLog;
import com.daltaro.net.Requests;
import com.daltaro.thirdparty.player.ExoPlayerListener;
import com.daltaro.video.PlayerEvent;
import com.google.android.exoplayer.ExoPlayer;

import java.util.List;

class VideoPlayerListener implements ExoPlayerListener
{
    final VideoPage page;

    VideoPlayerListener(VideoPage page)
    {
        this.page = page;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio)
    {
        // The black overlay is hidden as soon as the video reports a size.
        page.blackOverlay.setVisibility(View.GONE);
        page.changeSurfaceDimensions(width, height);
    }

    @Override
    public void onError(Exception e)
    {
        DebugLog.error(VideoPage.TAG,"Error occurred in ExoPlayer " + e.toString());
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState)
    {
        switch (playbackState)
        {
            // ready
            case ExoPlayer.STATE_READY:
                // Zero means not yet measured, so only the first ready state records the time
                // elapsed since loadStartMs.
                if (page.viewTimeMs == 0)
                {
                    page.viewTimeMs = System.currentTimeMillis() - page.loadStartMs;
                }

                // The comment tray is created lazily on the first ready state.
                if (page.commentTray == null)
                {
                    page.setupCommentTray(page.findViewById(R.id.ballistics));
                }

                // AD_VIEW_GONE means an ad ended before content was ready, so content starts now;
                // from INITIAL_STATE the player is only marked prepared.
                if (page.videoPlayer.getPlayerState() == PlayerEvent.AD_VIEW_GONE)
                {
                    page.videoPlayer.start();
                    page.videoPlayer.setPlayerState(PlayerEvent.MEDIA_PLAYER_PLAYING);
                }
                else if (page.videoPlayer.getPlayerState() == PlayerEvent.INITIAL_STATE)
                {
                    page.videoPlayer.setPlayerState(PlayerEvent.MEDIA_PLAYER_PREPARED);
                }
                break;
            // ended
            case ExoPlayer.STATE_ENDED:
                // Looping seeks back to zero and skips completion tracking and the end card.
                if (page.loop)
                {
                    page.videoPlayer.seekTo(0L);
                }

                else
                {
                    // The completion ping is sent once, and only after the 75 percent ping has
                    // already gone out.
                    if (!page.completePingSent && page.threeQuartersPingSent)
                    {
                        page.completePingSent = true;
                        List<String> urls = page.sequence.getTracking().getViewOneHundredPercentComplete();

                        if (urls != null)
                        {
                            Requests.sendTrackingPing(urls);
                        }
                    }
                    page.videoPlayer.setPlayerState(PlayerEvent.MEDIA_PLAYER_FINISHED);
                    // The end card appears only when autoplay is set and the card is not already
                    // visible.
                    if (page.autoPlay != null && !page.loop && page.endCardView.getVisibility() != View.VISIBLE)
                    {
                        page.showEndCard();
                    }
                }
                break;
            default:
                break;
        }
    }

}
