// Stands in for ExoPlayer 1's com.google.android.exoplayer.ExoPlayer (not served): plays through android.media.MediaPlayer.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A media player with ExoPlayer 1's state numbering, handing the work to android.media.MediaPlayer.
 * Listener callbacks arrive on the thread that called prepare (MediaPlayer's looper rule).
 */
public class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    /** Time returned while the duration is not known. */
    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayerError(Exception error);
        void onVideoSizeChanged(int width, int height);
    }

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Opens uri (with the given request headers) and prepares it in the background; STATE_READY is
     * reported once it can play. A muted source plays at volume 0.
     */
    public void prepare(Context context, Uri uri, Map<String, String> headers, boolean muted) throws IOException {
        releaseMediaPlayer();
        Callbacks callbacks = new Callbacks();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(callbacks);
        mediaPlayer.setOnCompletionListener(callbacks);
        mediaPlayer.setOnErrorListener(callbacks);
        mediaPlayer.setOnInfoListener(callbacks);
        mediaPlayer.setOnVideoSizeChangedListener(callbacks);
        mediaPlayer.setDataSource(context, uri, headers);
        if (muted) {
            mediaPlayer.setVolume(0f, 0f);
        }
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        setState(STATE_PREPARING);
        mediaPlayer.prepareAsync();
    }

    /** Listeners hear of it only when the flag changes. */
    public void setPlayWhenReady(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY || playbackState == STATE_BUFFERING) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (changed) {
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Seeking an ended source makes it ready again, and it plays on if playWhenReady is set. */
    public void seekTo(long positionMs) {
        // Seeks made before the source is ready are dropped here, whereas ExoPlayer 1 keeps them
        // and applies them once it is.
        if (playbackState == STATE_READY || playbackState == STATE_BUFFERING || playbackState == STATE_ENDED) {
            mediaPlayer.seekTo((int) positionMs);
            if (playbackState == STATE_ENDED) {
                if (playWhenReady) {
                    mediaPlayer.start();
                }
                setState(STATE_READY);
            }
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getCurrentPosition() {
        return mediaPlayer == null || playbackState == STATE_IDLE ? 0 : mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        if (playbackState == STATE_READY || playbackState == STATE_BUFFERING || playbackState == STATE_ENDED) {
            return mediaPlayer.getDuration();
        }
        return UNKNOWN_TIME;
    }

    public void stop() {
        if (mediaPlayer != null && playbackState != STATE_IDLE && playbackState != STATE_PREPARING) {
            mediaPlayer.stop();
        }
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    public void release() {
        releaseMediaPlayer();
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /** MediaPlayer's callbacks, turned into state changes and listener calls. */
    private class Callbacks implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp != mediaPlayer) return;
            if (playWhenReady) {
                mp.start();
            }
            setState(STATE_READY);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != mediaPlayer) return;
            setState(STATE_ENDED);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp != mediaPlayer) return true;
            releaseMediaPlayer();
            setState(STATE_IDLE);
            // Errors arrive as an IOException carrying MediaPlayer's codes, whereas ExoPlayer 1
            // delivers an ExoPlaybackException.
            Exception error = new IOException("MediaPlayer error " + what + ", " + extra);
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mp != mediaPlayer) return false;
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(STATE_READY);
            }
            return false;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (mp != mediaPlayer) return;
            for (Listener listener : listeners) {
                listener.onVideoSizeChanged(width, height);
            }
        }
    }
}
