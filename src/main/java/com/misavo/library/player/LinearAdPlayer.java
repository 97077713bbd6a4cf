/*
 * Plays one ad's media file in a VideoView with a skin on top, and reports progress to a single
 * Listener. load sets the media and skin, start begins playback and arms a timeout, and onPrepared
 * marks the ad started, cancels the timeout, shows the skin and starts the progress updates.
 * Completion and errors cancel the scheduled runnables and notify the listener; stop also clears
 * the media so another load can follow. The helper runnables and callbacks receive this player and
 * use its package-private fields and methods.
 */
package com.misavo.library.player;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.misavo.library.config.PublisherConfig;
import com.misavo.library.logging.Logger;
import com.misavo.library.model.AdCandidate;
import com.misavo.library.model.ErrorCode;
import com.misavo.library.model.PlaybackError;

/**
 * Plays one linear ad's media file in a VideoView under the linear skin. The ad counts as started
 * when its media is prepared; if that hasn't happened adConfig.timeoutMs after start(), it fails
 * with LinearFileTimeout.
 */
public class LinearAdPlayer extends RelativeLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * What the player tells its owner.
     */
    public interface Listener {
        void onAdStarted();
        void onUserClick();
        void onAdCompleted();
        void onAdFinished();
        void onAdError(PlaybackError error);
    }

    /**
     * Package-private so the helper runnables and listeners built with this player can reach them.
     */
    final PublisherConfig adConfig;
    final VideoView videoView;
    final LinearSkinView skin;
    /**
     * Posted when the media is prepared and removed on completion or stop.
     */
    final Runnable progressUpdater = new ProgressUpdater(this);
    /**
     * Armed in start and cancelled in onPrepared or stop; if neither happens, the timeout check
     * runs.
     */
    private final Runnable timeoutChecker = new TimeoutChecker(this);

    Listener listener;
    boolean started;
    boolean completed;
    Uri videoUri;
    String videoUrl;
    private AdCandidate candidate;

    public LinearAdPlayer(Context context, PublisherConfig adConfig) {
        super(context);
        this.adConfig = adConfig;
        setBackgroundColor(Color.BLACK);

        videoView = new VideoPlayerView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(videoView, videoParams);

        skin = new LinearSkinView(context);
        addView(skin, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(new PlaybackCompletionListener(this));
        setOnClickListener(new PauseOnClickListener(this));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Hands the candidate's media file to the video view and sets up the skin for it.
     */
    public void load(AdCandidate candidate, int adIndex, int adsTotal, LearnMoreListener learnMoreListener) {
        this.candidate = candidate;
        // Clears the flags left by a previous ad, because one player is reused across loads.
        started = false;
        completed = false;
        videoUrl = candidate.mediaUrl;
        videoUri = Uri.parse(videoUrl);

        skin.reset();
        skin.setPublisherData(adConfig);
        skin.setAdPosition(adIndex, adsTotal);
        // The candidate's ClickThrough parameter is absent when its VAST had none, so the skin may
        // receive null.
        skin.setClickThrough((String) candidate.params.get("ClickThrough"), learnMoreListener);

        Logger.info("Loading linear ad media " + videoUrl);
        // Setting the URI starts preparation; onPrepared or onError follows asynchronously.
        videoView.setVideoURI(videoUri);
    }

    public void start() {
        videoView.start();
        // The timeout is measured from start, not from load, using the same timeout as the HTTP
        // request.
        postDelayed(timeoutChecker, adConfig.timeoutMs);
    }

    public void pause() {
        videoView.pause();
    }

    public void resume() {
        videoView.start();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Stops playback and every scheduled check; the player can load another ad afterwards.
     */
    public void stop() {
        // Both runnables are removed so neither fires after the ad ends, then the media reference
        // is cleared.
        removeCallbacks(progressUpdater);
        removeCallbacks(timeoutChecker);
        videoUri = null;
        videoUrl = null;
        videoView.stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.info("MediaPlayer.onPrepared()");
        started = true;
        // Preparing in time cancels the pending timeout check.
        removeCallbacks(timeoutChecker);
        candidate.start();
        skin.showAd(adConfig.features);
        skin.applyFeatures();
        post(progressUpdater);
        if (listener != null) {
            listener.onAdStarted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reportError(new PlaybackError(ErrorCode.LinearFilePlayback, "what=" + what + " extra=" + extra + " url=" + videoUrl));
        // Returning true marks the error as handled, so the VideoView does not also call the
        // completion listener.
        return true;
    }

    void onPlaybackComplete() {
        removeCallbacks(progressUpdater);
        candidate.stop();
    }

    void updateProgress(int position, int duration) {
        // The duration is 0 or negative until it is known, and this guard prevents a division by
        // zero; for example, position 5000 and duration 30000 give 25.0 seconds left and a
        // fraction of about 0.167.
        if (duration > 0) {
            // The duration reported by the media, in seconds (30000 ms becomes 30.0), is passed to
            // the candidate.
            candidate.updateFoundDuration(duration / 1000f);
            skin.onProgress((duration - position) / 1000.0, position / (double) duration);
        }
    }

    void reportError(PlaybackError error) {
        Logger.error("Linear ad failed: " + error);
        // Stops first, so the scheduled runnables are gone before the owner hears about the error.
        stop();
        if (listener != null) {
            listener.onAdError(error);
        }
    }
}
