/*
 * Runs on each playback tick of a VideoPage: it puts the current time into the comment bar's hint
 * and sends quartile view-tracking pings for the page's sequence, recording each one in the page's
 * flags.
 */
package com.daltaro.activities;

import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.net.Requests;
import com.daltaro.video.PlaybackTimeListener;
import com.google.android.exoplayer.ExoPlayer;
import com.evlalio.android.Resource;

import java.util.List;

class PlaybackProgressListener implements PlaybackTimeListener
{
    final VideoPage page;

    PlaybackProgressListener(VideoPage page)
    {
        this.page = page;
    }

    @Override
    public void onPlaybackTick(int timeMs)
    {
        // Ticks that arrive while the page has no player are ignored.
        if (page.videoPlayer != null)
        {
            String timestamp = Resource.getString(R.string.real_time, VictoriousHelper.formatTimestamp(timeMs));
            TextView commentBar = (TextView)page.findViewById(R.id.content_comment_bar).findViewById(R.id.comment);
            commentBar.setHint(Resource.getString(R.string.leave_comment_x, timestamp));

            // Tracking only counts while the player is ready and not looping, so a looping clip
            // never sends quartile pings.
            if (page.sequence != null && page.videoPlayer.getPlaybackState() == ExoPlayer.STATE_READY && !page.loop)
            {
                List<String> eventUrls = null;
                // Share of the duration played, computed in long arithmetic; for example, 30000 ms
                // of 120000 ms gives 25.
                long percentage = 100L * page.videoPlayer.getCurrentPosition() / page.videoPlayer.getDuration();

                // send the quartile tracking pings once each
                if (!page.quarterPingSent && (percentage >= 25))
                {
                    page.quarterPingSent = true;
                    eventUrls = page.sequence.getTracking().getViewTwentyFivePercentComplete();
                }

                else if (!page.halfPingSent && (percentage >= 50))
                {
                    page.halfPingSent = true;
                    eventUrls = page.sequence.getTracking().getViewFiftyPercentComplete();
                }

                else if (!page.threeQuartersPingSent && (percentage >= 75))
                {
                    page.threeQuartersPingSent = true;
                    eventUrls = page.sequence.getTracking().getViewSeventyFivePercentComplete();
                }

                // Null when no new quartile was crossed on this tick.
                if (eventUrls != null)
                {
                    Requests.sendTrackingPing(eventUrls);
                }
            }
        }
    }
}
