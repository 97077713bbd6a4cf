package com.misavo.library.player;

import android.view.View;
import com.misavo.library.logging.Logger;

/**
 * Listener that gets notified when the user clicks the ad player, and pauses
 * the ad if needed.
 */
class PauseOnClickListener implements View.OnClickListener {

    final LinearAdPlayer player;
    
    PauseOnClickListener(LinearAdPlayer player) {
        this.player = player;
    }
    
    @Override
    public void onClick(View v) {
        // A click while not playing resumes playback and is not reported as a user click.
        if (!player.videoView.isPlaying()) {
            Logger.info("user click on a paused ad, calling resumeAd()");
            player.resume();
        } else {
            // Clicks during playback always reach the listener, whether or not pauseOnClick pauses
            // the ad.
            if (player.adConfig.playerOptions.pauseOnClick) {
                Logger.info("pause on user-click enabled");
                player.pause();
            }
            
            if (player.listener != null) {
                player.listener.onUserClick();
            }
        }
    }
}
