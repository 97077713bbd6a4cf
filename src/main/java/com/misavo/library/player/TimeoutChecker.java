package com.misavo.library.player;

import com.misavo.library.model.ErrorCode;
import com.misavo.library.model.PlaybackError;
import com.misavo.library.logging.Logger;

/**
 * Task that fires a delayed action when the ad hasn't started playing within
 * a certain timeout.
 */
class TimeoutChecker implements Runnable {

    final LinearAdPlayer player;
    
    TimeoutChecker(LinearAdPlayer player) {
        this.player = player;
    }
    
    @Override
    public void run() {
        // reports a timeout if the video hasn't started yet
        if (!player.started && player.videoUrl != null && player.videoUri != null) {
            Logger.error("Video stream has timed out");
            player.reportError(new PlaybackError(ErrorCode.LinearFileTimeout, "timeout=" + player.adConfig.timeoutMs + "ms " + player.videoUri.toString() + " url=" + player.videoUrl));
        }
    }

}
