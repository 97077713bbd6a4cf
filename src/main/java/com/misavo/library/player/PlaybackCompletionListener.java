/*
 * Handles the media player reaching the end: it lets the player react first, then notifies the
 * player's listener of completion and finish.
 */
package com.misavo.library.player;

import android.media.MediaPlayer;
import com.misavo.library.logging.Logger;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final LinearAdPlayer player;
    
    PlaybackCompletionListener(LinearAdPlayer player) {
        this.player = player;
    }
    
    @Override
    public void onCompletion(final MediaPlayer mp) {
        Logger.info("MediaPlayer.onCompletion()");
        player.onPlaybackComplete();
        
        // The completed flag limits onAdCompleted to one call, while onAdFinished below fires on
        // every completion.
        if (!player.completed) {
            player.completed = true;
            if (player.listener != null) {
                player.listener.onAdCompleted();
            }
        }
        
        if (player.listener != null) {
            player.listener.onAdFinished();
        }
    }
}
