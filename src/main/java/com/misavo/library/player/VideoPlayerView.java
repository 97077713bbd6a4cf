/*
 * A VideoView whose only change is logging each stopPlayback call before running the standard
 * behaviour.
 */
package com.misavo.library.player;

import android.content.Context;
import android.widget.VideoView;
import com.misavo.library.logging.Logger;

public class VideoPlayerView extends VideoView {

    public VideoPlayerView(final Context context) {
        super(context);
    }

    
    @Override
    public void stopPlayback() {
        Logger.info("VideoView stopPlayback()");
        super.stopPlayback();
    }

}
