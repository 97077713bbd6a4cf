package com.misavo.library.player;

import com.misavo.library.logging.Logger;

/**
 * Fetches the progress data from the video player whenever this runnable is
 * executed.
 */
class ProgressUpdater implements Runnable {

    final LinearAdPlayer player;
    
    ProgressUpdater(LinearAdPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // The chain reposts itself every 250 ms only while both video fields are set. Clearing
        // either one ends polling at the next run.
        if (player.videoUri != null && player.videoUrl != null) {
            // schedule the next update
            player.postDelayed(player.progressUpdater, 250);
            
            
            try {
                // update the progress indicators
                player.updateProgress(player.videoView.getCurrentPosition(), player.videoView.getDuration());
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

}
