/*
 * Playback control strip for an ExoPlayer, with play/pause and cast buttons, current and total
 * time, and a 0–1000 seek bar. Call attachTo with the host layout first so the controls are
 * inflated. show then adds this view at the bottom of that layout and hide removes it, and each
 * tells the visibility listener. Timing runs through MediaControllerHandler, which reads the
 * shown, seeking and mediaPlayerPrepared flags and playerControl directly, so these stay
 * package-visible. Click and seek listeners come from the caller, and this class only wires them
 * to the views.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.Styles;
import com.google.android.exoplayer.ExoPlayer;
import com.evlalio.android.Tools;

@SuppressLint("ViewConstructor")
public class MediaControllerView extends FrameLayout {

    private ControlsVisibilityListener visibilityListener;
    private FrameLayout container;
    private View controlsView;

    private TextView currentTimeText;
    private SeekBar progressBar;
    private TextView totalTimeText;
    private ImageButton playPauseButton;
    private ImageButton chromecastButton;

    private final Context context;
    private Tools textFormatter;

    private MediaControllerHandler handler;
    ExoPlayer playerControl;

    private OnClickListener playClickListener;
    private SeekBar.OnSeekBarChangeListener seekListener;
    private OnClickListener chromecastClickListener;

    /**
     * The handler reads these flags: shown false ends the progress loop, seeking stops both loops
     * from re-posting, and mediaPlayerPrepared gates every message.
     */
    boolean shown = false;
    boolean mediaPlayerPrepared;
    boolean seeking = false;

    public MediaControllerView(Context context, OnClickListener playClickListener, SeekBar.OnSeekBarChangeListener seekListener,
                                OnClickListener chromecastClickListener, ExoPlayer playerControl) {
        super(context);

        this.context = context;
        this.playClickListener = playClickListener;
        this.seekListener = seekListener;
        this.chromecastClickListener = chromecastClickListener;
        this.playerControl = playerControl;

        textFormatter = new Tools(this.context);
        handler = new MediaControllerHandler(this);
    }

    /**
     * Adds the controls only when they are not already shown, but every call restarts the timers;
     * timeout is the delay in milliseconds before message 1 hides them.
     */
    public void show(int timeout) {
        // Without a container from attachTo nothing is added, though the timers below still start.
        if(!shown && container != null) {
            if(playPauseButton != null) {
                playPauseButton.requestFocus();
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            container.addView(this, layoutParams);
            shown = true;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(true);
            }
        }

        // Message 2 keeps the progress updated, message 1 hides the controls after the timeout.
        handler.sendEmptyMessage(2);

        // Any pending hide is removed before the new one is queued, so only the latest timeout
        // applies; obtaining a message does not queue it.
        Message message = handler.obtainMessage(1);
        handler.removeMessages(1);

        handler.sendMessageDelayed(message, timeout);
    }

    public boolean isShowing() {
        return shown;
    }

    public void hide() {
        // The shown check means the listener hears only real transitions; removing code 2 stops
        // the progress loop.
        if(container == null || !shown) {
            return;
        }

        shown = false;
        container.removeView(this);
        handler.removeMessages(2);

        if(visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
    }

    /**
     * Passing null only detaches. Otherwise earlier controls are removed first, so repeated calls
     * do not stack copies.
     */
    public void attachTo(FrameLayout layout) {
        container = layout;
        if(layout != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            controlsView = inflater.inflate(R.layout.media_controller, this, false);

            // Play/Pause
            playPauseButton = (ImageButton) controlsView.findViewById(R.id.play_or_pause);
            if(playPauseButton != null) {
                // The button starts in the pause state.
                showPauseButton();
                playPauseButton.requestFocus();

                if(playClickListener != null) {
                    playPauseButton.setOnClickListener(playClickListener);
                }
            }

            // Current time text
            currentTimeText = (TextView) controlsView.findViewById(R.id.current_time);
            currentTimeText.setTypeface(Styles.captionFont.getTypeface());
            textFormatter.setTextSize(currentTimeText, Styles.captionFont.getFontSize());

            // Seek bar
            progressBar = (SeekBar) controlsView.findViewById(R.id.progress_bar);
            if(progressBar != null) {
                // The 1000-step scale is shared with updatePosition and setBuffer.
                progressBar.setMax(1000);
                if(seekListener != null) {
                    progressBar.setOnSeekBarChangeListener(seekListener);
                }
            }

            // Total time text
            totalTimeText = (TextView) controlsView.findViewById(R.id.total_time);
            totalTimeText.setTypeface(Styles.captionFont.getTypeface());
            textFormatter.setTextSize(totalTimeText, Styles.captionFont.getFontSize());

            // Chromecast
            chromecastButton = (ImageButton) controlsView.findViewById(R.id.chromecast);
            if(chromecastButton != null) {
                chromecastButton.setImageResource(R.drawable.player_chromecast_icon);
                if(chromecastClickListener != null) {
                    chromecastButton.setOnClickListener(chromecastClickListener);
                }
            }

            addView(controlsView, layoutParams);
        }
    }

    public void showPlayButton() {
        if(playPauseButton != null) {
            playPauseButton.setImageResource(R.drawable.player_play_icon);
        }
    }

    public void showPauseButton() {
        if(playPauseButton != null) {
            playPauseButton.setImageResource(R.drawable.player_pause_icon);
        }
    }

    /**
     * Maps a 0–100 buffered percentage onto the 1000-step bar, so 45 gives 450; the update is
     * skipped while the user is seeking.
     */
    public void setBuffer(int percent) {
        if(progressBar != null && !seeking) {
            int secondaryProgress = percent * 1000 / 100;
            progressBar.setSecondaryProgress(secondaryProgress);
        }
    }

    public void setCurrentTime(int milliseconds) {
        if (currentTimeText != null) {
            currentTimeText.setText(VictoriousHelper.formatTimestamp(milliseconds));
        }
    }

    public void updatePosition(int position, int duration) {
        setCurrentTime(position);
        if(progressBar != null && duration != 0) {
            // Multiplies as a long before dividing, because 3,000,000 ms × 1000 would overflow an
            // int; 30,000 of 120,000 gives 250. A zero duration skips the bar and so avoids
            // dividing by zero.
            int progress = (int) ((long) position * 1_000 / duration);
            progressBar.setProgress(progress);
        }

        if(totalTimeText != null) {
            totalTimeText.setText(VictoriousHelper.formatTimestamp(duration));
        }
    }

    /**
     * Listeners are fixed at construction, so a button without one is always disabled and hidden,
     * even when enabling.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if(playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }

        if(progressBar != null) {
            progressBar.setEnabled(enabled);
        }

        if(chromecastButton != null) {
            chromecastButton.setEnabled(enabled);
        }

        // Do not show controls if they aren't used.
        if(playPauseButton != null && playClickListener == null) {
            playPauseButton.setEnabled(false);
            playPauseButton.setVisibility(GONE);
        }

        if(chromecastButton != null && chromecastClickListener == null) {
            chromecastButton.setEnabled(false);
            chromecastButton.setVisibility(GONE);
        }

        super.setEnabled(enabled);
    }

    public void setMediaPlayerPrepared(boolean prepared) {
        mediaPlayerPrepared = prepared;
    }

    /**
     * Starting a seek cancels both the progress refresh and the pending hide, so the controls stay
     * up during the drag. Ending it restarts only the progress loop, and hiding waits for a later
     * show call.
     */
    public void setUserIsSeeking(boolean seeking) {
        this.seeking = seeking;

        if(seeking) {
            handler.removeMessages(2);
            handler.removeMessages(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    public void setVideoControlsDisplayListener(ControlsVisibilityListener listener) {
        visibilityListener = listener;
    }
}
