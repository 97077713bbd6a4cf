/*
 * Plays a looping welcome video behind a "get started" button when the app is first run, and
 * closes when the user taps the button or when anything it needs is missing. setupContent builds
 * the layout, reads the first-time content from the model, requests the welcome stream and sends a
 * welcome-start ping; the stream's sequences arrive through onSuccess and setSequences. Playback
 * begins only when the sequences have arrived and prepareVideoRenderer has marked the player
 * ready, and whichever of the two happens second starts the first sequence and removes the
 * spinner. In landscape the button hides itself after 2500 ms and a tap on the video toggles it,
 * while in portrait it stays visible. The static pendingBackground and currentInstance fields let
 * setSnapshot place a window background whether or not an instance is ready yet.
 */
package com.daltaro.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.fragments.BaseFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Asset;
import com.daltaro.model.ContentView;
import com.daltaro.model.Sequence;
import com.daltaro.net.Requests;
import com.daltaro.thirdparty.player.Renderer;
import com.daltaro.video.ExoVideoPlayer;
import com.daltaro.video.VideoPlayer;
import com.daltaro.video.VideoPlayerListener;
import com.evlalio.android.Resource;
import com.evlalio.android.Timer;
import com.evlalio.android.event.ActionListener;
import com.evlalio.util.Utils;

import java.io.IOException;
import java.util.List;

/**
 * The first time user experience for the application: plays the welcome video and offers a "get started" button.
 */
public class WelcomePage extends BaseActivity implements View.OnTouchListener, ApiCallback, VideoPlayerListener, ActionListener {
    private static final String TAG = "Victorious:WelcomePage";

    /**
     * A pending window background passed in from setSnapshot(); used in setupContent().
     */
    private static Drawable pendingBackground;

    /**
     * Pointer to the current instance of WelcomePage for use with static methods.
     */
    private static WelcomePage currentInstance;

    /**
     * Null until the welcome stream request succeeds.
     */
    private List<Sequence> sequences;
    /**
     * Set once by prepareVideoRenderer; together with sequences it decides when startVideo is
     * called.
     */
    private boolean videoReady = false;
    private boolean audioMuted;
    VideoPlayer videoPlayer;
    private FrameLayout rootLayout;
    private ProgressBar progressBar;
    private Button getStartedButton;
    private WelcomePageVideoListener welcomeVideoListener;
    /**
     * Supplies the tracking URLs for the welcome-start and get-started pings; the button click
     * checks it for null before pinging.
     */
    ContentView.LightweightContentView welcomeContent;

    /**
     * Sets a snapshot as the window background.
     * <p/>
     * If the current instance is not yet ready, it is stored to be set in setupContent().
     */
    static void setSnapshot(Bitmap snapshot) {
        // A recycled bitmap is only logged, and the drawable is still built from it below.
        if (snapshot.isRecycled())
            DebugLog.error(TAG, "setSnapshot() attempting to pass recycled bitmap to Window.setBackgroundDrawable()");

        // With a live instance the background is applied at once and any stashed one is dropped;
        // otherwise it waits for setupContent to apply it.
        if (currentInstance != null) {
            currentInstance.getWindow().setBackgroundDrawable(new BitmapDrawable(Resource.getResources(), snapshot));
            pendingBackground = null;
        } else {
            pendingBackground = new BitmapDrawable(Resource.getResources(), snapshot);
        }
    }

    //------------------------------------------[Auto Hide Button]-----------------------------------------//

    private Timer buttonHideTimer = new Timer(2500, this);

    /**
     * Invoked by buttonHideTimer, which is built with this activity as its listener, 2500 ms after
     * it is started or restarted.
     */
    @Override
    public void onAction() {
        getStartedButton.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Skip the update while the orientation timer runs or the video is still loading
        if (!orientationTimer.isRunning() && !progressBar.isShown())
            updateForOrientation(newConfig.orientation);

        // The player's orientation is updated even when the layout update above is skipped.
        videoPlayer.setOrientation(newConfig.orientation);
    }

    /**
     * Once started, it applies the current orientation after 5000 ms and then stops itself, so
     * each start fires only once.
     */
    Timer orientationTimer = new Timer(5000, new ActionListener() {
        @Override
        public void onAction() {
            updateForOrientation(getResources().getConfiguration().orientation);
            orientationTimer.stop();
        }
    });

    /**
     * Both branches show the button; only landscape starts the 2500 ms hide timer and lets taps on
     * the video toggle the button, while portrait removes the tap handler and stops the timer so
     * the button stays up.
     */
    private void updateForOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Set the touch listener for autohiding buttons when in landscape mode
            videoPlayer.getVideoView().setOnTouchListener(this);

            getStartedButton.setVisibility(View.VISIBLE);
            buttonHideTimer.restart();
        } else {
            videoPlayer.getVideoView().setOnTouchListener(null);

            getStartedButton.setVisibility(View.VISIBLE);
            buttonHideTimer.stop();
        }
    }

    /**
     * The final child order is video, spinner, button, so the button draws on top and the video
     * sits behind everything; currentInstance must already be set because it serves as the context
     * for the video views.
     */
    private FrameLayout createLayout() {
        progressBar = new ProgressBar(this);

        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundResource(R.color.trans_dark);
        rootLayout.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        getStartedButton = new Button(this);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // make the call to the tracking url when the button is clicked
                if (welcomeContent != null)
                    Requests.sendTrackingPingWithSessionTime(welcomeContent.getTracking().getGetStartedTap(),
                            getSessionDuration());
                finish();
            }
        });
        getStartedButton.setText(R.string.get_started);
        getStartedButton.setBackgroundResource(R.drawable.white_round_btn);
        getStartedButton.setTextColor(Color.WHITE);
        getStartedButton.setTypeface(Styles.buttonFont.getTypeface());
        getStartedButton.setTextSize(Styles.buttonFont.getFontSize());

        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        buttonLayoutParams.setMargins(Styles.sideMargin, 0, Styles.sideMargin, Styles.bottomMargin);
        // Index 1 places the button above the spinner, which was added first.
        rootLayout.addView(getStartedButton, 1, buttonLayoutParams);

        final TextureView tv = new TextureView(currentInstance);

        videoPlayer = new ExoVideoPlayer(currentInstance, null, false);
        welcomeVideoListener = new WelcomePageVideoListener(this);

        tv.bringToFront();
        videoPlayer.setLooping(true);
        videoPlayer.setVideoPlayerListener(this);
        videoPlayer.setTextureView(tv);
        videoPlayer.addExoPlayerListener(welcomeVideoListener);

        // Index 0 puts the video behind the spinner and the button.
        rootLayout.addView(tv, 0);
        tv.setId(R.id.video_texture_view);
        // The button stays hidden until updateForOrientation shows it.
        getStartedButton.setVisibility(View.GONE);
        return rootLayout;
    }

    @Override
    public void onStateChanged(int state, boolean playWhenReady) {
    }

    @Override
    protected void setupContent(Bundle save) {
        // Must be set before createLayout, which uses this field as the context for the player and
        // its texture view.
        currentInstance = this;
        setContentView(createLayout());

        // After a stashed background is applied, currentInstance is cleared, so a later
        // setSnapshot call stashes again instead of applying directly.
        if (pendingBackground != null) {
            getWindow().setBackgroundDrawable(pendingBackground);
            pendingBackground = null;
            currentInstance = null;
        }

        // A null anywhere in the model chain, or first-time content of another ContentView type,
        // lands in the catch, which logs and closes the page; the stream request reports back
        // through onSuccess or onFailure on this activity.
        try {
            welcomeContent = (ContentView.LightweightContentView) model.getInitData().getScaffold().getFirstTimeContent();
            Requests.getCustomStream(this, welcomeContent.getSequenceUrlPath(), 1);
            Requests.sendTrackingPingWithSessionTime(welcomeContent.getTracking().getWelcomeStart(),
                    getSessionDuration());
        } catch (ClassCastException | NullPointerException e) {
            DebugLog.error(TAG, "FTUE unavailable", e);
            finish();
            return;
        }

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Receives the sequences of the welcome stream.
    public void setSequences(List<Sequence> sequences) {
        // An empty welcome stream leaves nothing to play, so the page closes.
        if (Utils.isEmpty(sequences))
            finish();
        else {
            this.sequences = sequences;

            // If the player is already ready, start the first sequence right away
            if (videoReady) {
                // If the player became ready first, the video starts here; otherwise
                // prepareVideoRenderer starts it when it runs.
                startVideo(this.sequences.get(0));
                rootLayout.removeView(progressBar);
            }
        }
    }

    @Override
    public boolean prepareVideoRenderer() {
        // Returns false only when there is no player; only the first call flips videoReady, so
        // repeated calls never restart playback, and an IllegalStateException closes the page yet
        // still returns true.
        try {
            if (videoPlayer != null) {
                if (!videoReady) {
                    videoReady = true;

                    if (sequences != null) {
                        rootLayout.removeView(progressBar);
                        startVideo(sequences.get(0));
                    }
                }
            } else
                return false;
        } catch (IllegalStateException e) {
            DebugLog.error(TAG, "Exception playing video", e);
            finish();
        }

        return true;
    }

    @Override
    public void onVideoError() {
    }

    private void startVideo(Sequence sequence) {
        if (videoPlayer != null) {
            List<Asset> assets = VictoriousHelper.getAssetsForSequence(sequence);

            try {
                // The mute setting is taken from the first asset and applies to the whole
                // renderer.
                audioMuted = assets.get(0).getAudioMuted();

                // Get a new renderer for the video player and start playing
                Renderer renderer = VideoPlayer.buildRenderer(this, assets,
                        videoPlayer.getEventHandler(), audioMuted);

                videoPlayer.setRenderer(renderer);
                videoPlayer.start();
            } catch (IOException e) {
                // When the renderer cannot be built, the error is logged and the player is left
                // unstarted.
                DebugLog.error(TAG, "Error generation the renderer for the video player");
            }
        }
    }

    /**
     * Nulling the field lets onDestroy and any later calls skip a second release.
     */
    public void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    @Override
    public void onFailure(ServiceException e) {
        VictoriousHelper.logRequestError(e);
        finish();
    }

    @Override
    public BaseFragment getCurrentScreen() {
        return super.getCurrentScreen();
    }

    @Override
    public void onFailure(Throwable e) {

        // Delegates to the ServiceException overload through a cast.
        onFailure((ServiceException) e);
    }

    @Override
    public void onSuccess(Object object) {
        // The welcome stream result is treated as the list of sequences to play.
        setSequences((List<Sequence>) object);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Only ACTION_DOWN toggles the button, so one tap causes one toggle; returning false
        // leaves the touch unconsumed for the video view.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (getStartedButton.getVisibility() == View.VISIBLE) {
                getStartedButton.setVisibility(View.GONE);
                buttonHideTimer.stop();
            } else {
                getStartedButton.setVisibility(View.VISIBLE);
                buttonHideTimer.restart();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the player if onPause did not, and clears the statics so setSnapshot never
        // touches a destroyed activity.
        super.onDestroy();

        if (videoPlayer != null) {
            videoPlayer.release();
        }

        orientationTimer.stop();

        pendingBackground = null;
        currentInstance = null;
    }

    @Override
    protected void onPause() {
        if (videoPlayer != null) {
            // When finishing, the player is released here so that onDestroy finds it null and
            // skips release.
            if (isFinishing()) {
                releaseVideo();

                pendingBackground = null;
                currentInstance = null;
            } else
                videoPlayer.pause();
        }

        // Runs on every pause, finishing or not, so the welcome video is marked as already played
        // once the page has been paused.
        AppToolkit.getInstance().getPreferences().setPlayWelcome(false);

        super.onPause();
    }
}
