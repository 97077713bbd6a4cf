/*
 * Handler that drives MediaControllerView's timed work through two message codes. Code 2 refreshes
 * the playback position every second while the controls are shown. Code 1 hides the controls after
 * the delay that show() gives it. It holds the view only through a weak reference, so queued
 * messages do not keep the view alive. It does nothing until the view reports the player as
 * prepared.
 */
package com.daltaro.view;

import android.os.Handler;
import android.os.Message;

import com.daltaro.imaging.DebugLog;
import com.google.android.exoplayer.ExoPlayer;

import java.lang.ref.WeakReference;

class MediaControllerHandler extends Handler {

    private final WeakReference<MediaControllerView> controllerRef;

    public MediaControllerHandler(MediaControllerView controller) {
        super();
        controllerRef = new WeakReference<>(controller);
    }

    @Override
    public void handleMessage(Message message) {
        final MediaControllerView controller = controllerRef.get();

        if (controller != null && controller.mediaPlayerPrepared) {
            try {
                // Every message refreshes the time and seek bar first, whatever its code.
                controller.updatePosition((int) controller.playerControl.getCurrentPosition(), (int) controller.playerControl.getDuration());

                switch (message.what) {
                    case 1:
                        controller.hide();
                        if (!controller.seeking && controller.playerControl.getPlaybackState() != ExoPlayer.STATE_ENDED) {
                            // After hiding, this message re-posts itself every second until the
                            // user seeks or playback ends.
                            sendMessageDelayed(obtainMessage(1), 1000L);
                        }
                        break;
                    case 2:
                        if (!controller.seeking && controller.shown && controller.playerControl.getPlaybackState() != ExoPlayer.STATE_ENDED) {
                            sendMessageDelayed(obtainMessage(2), 1000L);
                        }
                        break;
                    default:
                        break;
                }
            } catch (final IllegalStateException e) {
                // The player throws this when queried after release; the update is dropped and,
                // since nothing is re-posted, the loop stops.
                DebugLog.error("Contoso:MediaControllerView", "Media Player position update after release.", e);
            }
        } else {
            DebugLog.warn("Contoso:MediaControllerView", "Message received from null view.");
        }
    }
}
