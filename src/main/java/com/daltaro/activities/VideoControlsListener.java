/*
 * Shows the close and overflow buttons together with the video controls, but only when the player
 * is not in landscape; hidden controls or landscape hide both buttons.
 */
package com.daltaro.activities;

import android.content.res.Configuration;
import android.view.View;

import com.creator.machinima.R;
import com.daltaro.view.ControlsVisibilityListener;

class VideoControlsListener implements ControlsVisibilityListener
{
    final VideoPage page;

    VideoControlsListener(VideoPage page)
    {
        this.page = page;
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        View closeButton = page.findViewById(R.id.content_close_button);
        View overflowButton = page.findViewById(R.id.content_overflow_button);

        // Uses the player's orientation rather than the activity configuration; page.videoPlayer
        // is dereferenced here without a null check.
        if (visible && page.videoPlayer.getOrientation() != Configuration.ORIENTATION_LANDSCAPE)
        {
            closeButton.setVisibility(View.VISIBLE);
            overflowButton.setVisibility(View.VISIBLE);
        }

        else
        {
            closeButton.setVisibility(View.GONE);
            overflowButton.setVisibility(View.GONE);
        }
    }
}
