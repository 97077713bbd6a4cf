/*
 * Shows a picked video so the user can preview it and turn it into a trimmed video, a GIF-style
 * clip or a meme still. onFragmentCreate reads the file's duration, size and rotation, and creates
 * temp files and the progress animator. createContentView then wires the views and shows the
 * initial mode, and buildTimeline fills a scrollable strip of thumbnail holders after the first
 * layout. Scrolling the strip or dragging the seek handle turns pixel positions into trimStart and
 * trimEnd in milliseconds, and restartPreviewLoop replays that window in a loop driven by a
 * Handler and progressRunnable. Publishing starts a TrimTask, and runEditTask uses editFailed and
 * the window to pick the file it wraps in a MediaUpload for the listener. The static mode field is
 * shared by every instance.
 */
package com.daltaro.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ConnectionException;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.MediaUpload;
import com.daltaro.video.VideoTrimmer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import com.evlalio.util.IO;

/**
 * Keeps the trim window as trimStart and trimEnd in milliseconds and maps it to pixels, with
 * screenWidth pixels standing for maxDuration milliseconds of video; the thumbnail strip is longer
 * than the screen when the video is longer than maxDuration.
 */
public class EditVideoFragment extends BaseFragment
{
    private RelativeLayout topBar;
    private ImageView backButton;
    private TextView publishButton;
    private FrameLayout middleLayout;
    VideoView videoView;
    private ImageView gifButton;
    private ImageView videoButton;
    private ImageView memeButton;
    private FrameLayout ticksLayout;
    private TextView textOnlyHint;
    private ImageButton captureButton;
    private RelativeLayout memeControl;
    private Drawable circleDrawable;
    /**
     * Static, so the current mode is shared by all instances; onFragmentCreate and
     * createContentView reset it to NULL so that the first switchTo call is never skipped as a
     * repeat.
     */
    static VideoEditMode mode;
    private VideoEditMode initialMode;
    ImageView seekHandle;
    HorizontalScrollView videoBar;
    ProgressBar progressBar;
    private LinearLayout timelineContainer;
    private Activity activity;
    /**
     * Milliseconds that the full screen width stands for: the shorter of the video duration and
     * the user's time limit.
     */
    private int maxDuration;
    private VideoTrimmer trimmer;
    /**
     * Set to true only in trimVideo after a real trim; it is sent with the upload as didTrim.
     */
    private boolean trimmed = false;
    private boolean gifPrepared = false;
    /**
     * Cleared at the start of each trim or convert call and set when that call throws
     * ConnectionException; runEditTask checks it before it uses any output file.
     */
    private boolean editFailed = false;

    private DecimalFormat timeFormat;
    /**
     * Pixel width of the thumbnail strip, which is screenWidth scaled by videoDuration /
     * maxDuration.
     */
    int timelineWidth;
    /**
     * Rightmost screen x the handle's centre may reach; it is screenWidth unless the strip is
     * scrolled so far that less than a screen of video is left.
     */
    int maxSeekX;
    /**
     * Leftmost handle x, the pixel width of one second, so the window cannot shrink below about a
     * second; for example screenWidth 1080 and maxDuration 15000 give 72.
     */
    int minSeekX;
    int screenWidth;
    /**
     * Start and end of the chosen window in milliseconds of the source video.
     */
    int trimStart;
    int trimEnd;
    File videoFile;
    private File gifFile;
    private File trimmedFile;
    private File uploadFile;
    private int videoWidth;
    private int videoHeight;
    /**
     * Receives captured frames, uploads and cancellation; it must be set, through setEditListener
     * or onAttach, before any of these happen.
     */
    FileSelectionListener listener;
    /**
     * Four time labels placed at 1/5 through 4/5 of the screen width.
     */
    private LinearLayout[] tickViews = new LinearLayout[4];
    int videoDuration = 0;
    /**
     * Created in onFragmentCreate on the thread that runs it; only progressRunnable is posted to
     * it.
     */
    Handler handler;
    RelativeLayout progressOverlay;
    RelativeLayout videoControl;
    private MediaUpload upload;
    /**
     * Repeats the preview: seeks back to trimStart, plays, and restarts the progress bar
     * animation, then reposts itself after trimEnd − trimStart ms, so the window loops until its
     * callbacks are removed. It reuses the animator's int values that restartPreviewLoop last set.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            videoView.seekTo(trimStart);
            videoView.start();
            progressBar.setProgress(0);
            // Cancelled before the new duration is set, so each loop starts a fresh run from zero.
            progressAnimator.cancel();
            progressAnimator.setDuration(trimEnd - trimStart);
            progressAnimator.start();
            handler.postDelayed(progressRunnable, trimEnd - trimStart);
        }
    };

    /**
     * Drag handler for the seek handle, which marks the end of the window. Raw screen x is clamped
     * to minSeekX..maxSeekX and the handle is moved left by half its width so its centre sits
     * under the finger. The window and preview are updated only on release, so dragging does not
     * restart playback on every move.
     */
    private View.OnTouchListener seekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x;
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_MOVE:
                    x = event.getRawX();
                    // Example with minSeekX 72 and maxSeekX 1080: a finger at 40 puts the centre
                    // at 72, and one at 1200 puts it at 1080.
                    x = Math.max(Math.min(x, maxSeekX), minSeekX);
                    seekHandle.setX(x - (seekHandle.getWidth() / 2));
                    break;
                case MotionEvent.ACTION_UP:
                    x = event.getRawX();
                    x = Math.max(Math.min(x, maxSeekX), minSeekX);
                    seekHandle.setX(x - (seekHandle.getWidth() / 2));
                    updateTrimWindow();
                    restartPreviewLoop();
                    break;
            }
            // Returning true for every event, ACTION_DOWN included, keeps the later move and up
            // events coming to this listener.
            return true;
        }
    };

    /**
     * Watches the strip while it scrolls. Near the end of the strip less than a screen of video is
     * visible, so maxSeekX shrinks to the width that is left and the handle is pulled left to stay
     * over the video.
     */
    private View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float screenPos;
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_MOVE:
                    screenPos = (float) videoBar.getScrollX();
                    // Example: timelineWidth 1500, scrollX 700 and screenWidth 1080 give min(1080,
                    // 800) = 800.
                    maxSeekX = Math.min(screenWidth, timelineWidth - (int) screenPos);
                    screenPos = Math.min(seekHandle.getX(), maxSeekX - (seekHandle.getWidth() / 2));
                    seekHandle.setX(screenPos);
                    break;
                case MotionEvent.ACTION_UP:
                    screenPos = (float) videoBar.getScrollX();
                    maxSeekX = Math.min(screenWidth, timelineWidth - (int) screenPos);
                    screenPos = Math.min(seekHandle.getX(), maxSeekX - (seekHandle.getWidth() / 2));
                    seekHandle.setX(screenPos);
                    updateTrimWindow();
                    restartPreviewLoop();
                    break;
            }
            // The event is passed on to the scroll view so it still scrolls; this listener only
            // adjusts the handle around it.
            return videoBar.onTouchEvent(event);
        }
    };

    /**
     * Bounds of the capture button at press time, in its parent's coordinates, used to test
     * whether the finger is still on it.
     */
    Rect memeRect;
    /**
     * Weak references, so these lists do not keep thumbnail views alive after the view hierarchy
     * is gone.
     */
    ArrayList<WeakReference<ImageView>> frameViews;
    ArrayList<WeakReference<ProgressBar>> loadingBars;
    TrimTask editTask;
    /**
     * Playback position in ms when the capture button was pressed.
     */
    int memePosition = 0;

    /**
     * Press enlarges the button, stops the loop, remembers the position and pauses. Releasing on
     * the button grabs that frame, saves it to a temp file and hands it to
     * listener.onFileSelected. Moving off the button restores its size, and releasing off it
     * restarts playback from trimStart.
     */
    private View.OnTouchListener captureTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int action = event.getActionMasked();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    v.setScaleX(1.2f);
                    v.setScaleY(1.2f);

                    // Event coordinates are relative to the button, so getLeft and getTop are
                    // added below before testing against this rectangle.
                    memeRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    // The loop is stopped first so it cannot seek away from the position saved on
                    // the next line.
                    handler.removeCallbacks(progressRunnable);
                    memePosition = videoView.getCurrentPosition();
                    videoView.pause();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!memeRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
                    {
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);
                        // Returning false lets the view's own touch handling receive the event.
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);

                    DebugLog.debug("Victorious:EditVideoFragment", "taking meme snap at:" + memePosition);
                    if (memeRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
                    {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try
                        {
                            retriever.setDataSource(videoFile.getAbsolutePath());

                            // getFrameAtTime takes microseconds, so ms is multiplied by 1000L in
                            // long arithmetic; OPTION_CLOSEST asks for the frame nearest that time
                            // rather than only a sync frame.
                            Bitmap frame = retriever.getFrameAtTime(memePosition * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                            File imageFile = VictoriousHelper.saveBitmapToTempFile(frame);
                            listener.onFileSelected(imageFile);
                        }
                        catch (IllegalArgumentException e)
                        {
                            // Only IllegalArgumentException is caught, as thrown by setDataSource
                            // for a path it cannot use.
                            DebugLog.error("Victorious:EditVideoFragment", "error capturing meme image from video: " + e.getMessage());
                        }
                        finally
                        {
                            // The retriever is released on success and on failure.
                            IO.close(retriever);
                        }
                    }
                    else
                    {
                        // Release off the button: playback resumes from trimStart and the loop
                        // timer is posted again.
                        videoView.seekTo(trimStart);
                        videoView.resume();
                        handler.postDelayed(progressRunnable, trimEnd - trimStart);
                        return false;
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Stores the file and a mode in the arguments, with null mapped to VideoEditMode.NULL so
     * onFragmentCreate always reads a value, then replaces fragment_container with the new
     * fragment on the back stack. The caller gets the instance after the transaction is committed.
     */
    public static EditVideoFragment newInstance(FragmentManager fm, File selectedFile, VideoEditMode initialMode)
    {
        Bundle args = new Bundle();
        args.putSerializable("file", selectedFile);
        if (initialMode != null)
        {
            args.putSerializable("editVideoDeeplinkKey", initialMode);
        }
        else
        {
            args.putSerializable("editVideoDeeplinkKey", VideoEditMode.NULL);
        }

        EditVideoFragment result = new EditVideoFragment();
        result.setArguments(args);

        fm.beginTransaction()
                .replace(R.id.fragment_container, result)
                .addToBackStack(null)
                .commit();

        return result;
    }

    // start and end are in seconds
    void trimGif(float start, float end)
    {
        // Reset first so a failure from an earlier call does not linger.
        editFailed = false;
        try
        {
            DebugLog.debug("Victorious:EditVideoFragment", "trimming gif, duration:" + videoDuration + "|start:" + start + "|end:" + end);
            // Trims within 0.3 s of both ends are skipped, and the untrimmed file is used.
            if (start < 0.3f && end > ((videoDuration / 1000f) - 0.3f))
            {
                DebugLog.debug("Victorious:EditVideoFragment", "no need to trim, start and end are close to video length");
            }
            else
            {
                // Writes the chosen part of gifFile into trimmedFile; the caller passes the window
                // converted from ms to seconds.
                trimmer.trim(gifFile, trimmedFile, start, end);
            }
        }
        catch (ConnectionException e)
        {
            // The failure is recorded rather than thrown; runEditTask reads editFailed and skips
            // the upload.
            editFailed = true;
            DebugLog.info("Victorious:EditVideoFragment", "Exception trimming video", e);
        }
    }

    /**
     * Acts on the result left in editFailed by the last trimGif, trimVideo or convertToGif call.
     * GIF_SETUP falls back to video mode on failure, or else marks the GIF ready and previews it.
     * TRIM_GIF and TRIM_VIDEO pick the file to upload and submit it, and do nothing after a
     * failure.
     */
    void runEditTask(TrimAction action)
    {
        switch (action)
        {
            case GIF_SETUP:
                if (editFailed)
                {
                    // mode is GIF at this point, so this switch is not skipped.
                    switchToVideo();
                    break;
                }
                // Set before loading, so later switches to GIF reuse gifFile without preparing it
                // again.
                gifPrepared = true;
                videoView.setVideoURI(Uri.fromFile(gifFile));
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        restartPreviewLoop();
                    }
                });
                break;
            case TRIM_GIF:
                if (editFailed)
                {
                    break;
                }
                // Mirrors the 0.3 s skip in trimGif in milliseconds. Example with videoDuration
                // 10000: trimStart 200 and trimEnd 9800 upload gifFile, while trimEnd 9600 uploads
                // trimmedFile.
                if (trimStart < 300 && trimEnd > videoDuration - 300)
                {
                    uploadFile = gifFile;
                }
                else
                {
                    uploadFile = trimmedFile;
                }
                submitUpload();
                break;
            case TRIM_VIDEO:
                if (editFailed)
                {
                    break;
                }
                // Same 300 ms margin, choosing between the original file and trimmedFile.
                if (trimStart < 300 && trimEnd > videoDuration - 300)
                {
                    uploadFile = videoFile;
                }
                else
                {
                    uploadFile = trimmedFile;
                }
                submitUpload();
                break;
        }
    }

    // start and end are in seconds
    final void trimVideo(float start, float end)
    {
        // Reset so only this call's outcome is seen by runEditTask.
        editFailed = false;
        try
        {
            DebugLog.debug("Victorious:EditVideoFragment", "trimming video, duration:" + videoDuration + "|start:" + start + "|end:" + end);
            // Within 0.3 s of both ends no trim is made, and trimmed stays as it was.
            if (start < 0.3f && end > ((videoDuration / 1000f) - 0.3f))
            {
                DebugLog.debug("Victorious:EditVideoFragment", "no need to trim, start and end are close to video length");
            }
            else
            {
                // trimmed is set only after trim returns, so an exception leaves it unchanged.
                trimmer.trim(videoFile, trimmedFile, start, end);
                trimmed = true;
            }
        }
        catch (ConnectionException e)
        {
            editFailed = true;
            DebugLog.info("Victorious:EditVideoFragment", "Exception trimming video", e);
        }
    }

    /**
     * Writes a GIF-style version of videoFile into gifFile; failure is recorded in editFailed
     * rather than thrown.
     */
    final void convertToGif()
    {
        editFailed = false;
        try
        {
            trimmer.convertToGif(videoFile, gifFile);
        }
        catch (ConnectionException e)
        {
            editFailed = true;
            DebugLog.info("Victorious:EditVideoFragment", "Exception trimming video", e);
        }
    }

    /**
     * Applies the mode from the arguments, with NULL and any other value falling back to video;
     * initialMode must be set here, since switching on a null enum throws NullPointerException.
     */
    private void showInitialMode()
    {
        switch (initialMode)
        {
            case GIF:
                this.switchToGif();
                break;
            case VIDEO:
                this.switchToVideo();
                break;
            case MEME:
                this.switchToMeme();
                break;
            case NULL:
            default:
                this.switchToVideo();
                break;
        }
    }

    /**
     * Inflates the layout, makes the preview square, styles the progress bar, lays out the time
     * labels, wires the buttons and defers buildTimeline until videoControl has a height. It
     * relies on onFragmentCreate having set screenWidth, maxDuration, videoDuration and
     * timeFormat, and it ends by resetting mode and showing the initial mode.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View result = inflater.inflate(R.layout.fragment_edit_video, null);

        progressOverlay = (RelativeLayout)result.findViewById(R.id.fragment_publish_progressbar);

        topBar = (RelativeLayout)result.findViewById(R.id.fragment_publish_top);
        backButton = (ImageView)result.findViewById(R.id.fragment_publish_back);
        publishButton = (TextView)result.findViewById(R.id.fragment_publish_publish);
        videoView = (VideoView)result.findViewById(R.id.fragment_publish_video_preview);

        middleLayout = (FrameLayout)result.findViewById(R.id.fragment_publish_middle);
        gifButton = (ImageView)result.findViewById(R.id.fragment_publish_gif);
        videoButton = (ImageView)result.findViewById(R.id.fragment_publish_video);
        memeButton = (ImageView)result.findViewById(R.id.fragment_publish_meme);
        ticksLayout = (FrameLayout)result.findViewById(R.id.fragment_publish_ticks_layout);
        seekHandle = (ImageView)result.findViewById(R.id.fragment_publish_video_seek_bar);
        captureButton = (ImageButton)result.findViewById(R.id.fragment_publish_capture_meme_button);
        textOnlyHint = (TextView)result.findViewById(R.id.fragment_publish_textonly_meme_hint);

        videoBar = (HorizontalScrollView)result.findViewById(R.id.fragment_publish_video_bar);
        videoControl = (RelativeLayout)result.findViewById(R.id.fragment_publish_video_control);
        memeControl = (RelativeLayout)result.findViewById(R.id.fragment_publish_meme_control);

        progressBar = (ProgressBar)result.findViewById(R.id.fragment_publish_video_progress);

        ViewGroup.LayoutParams middleLayoutParams = middleLayout.getLayoutParams();
        // Width and height are both screenWidth, so the preview area is a square as wide as the
        // display.
        middleLayoutParams.height = middleLayoutParams.width = screenWidth;
        middleLayout.setLayoutParams(middleLayoutParams);

        ViewGroup.LayoutParams videoViewParams = videoView.getLayoutParams();
        videoViewParams.height = videoViewParams.width = screenWidth;
        videoView.setLayoutParams(videoViewParams);

        circleDrawable = getResources().getDrawable(R.drawable.circle_fill);
        circleDrawable.setColorFilter(Styles.accentColor, PorterDuff.Mode.SRC_ATOP);

        LayerDrawable progressDraw = (LayerDrawable)getResources().getDrawable(R.drawable.publish_video_progress_drawable);

        // The first layer is made fully transparent, and the second gets alpha 135 of 255 and the
        // accent colour.
        progressDraw.getDrawable(0).setAlpha(0);
        progressDraw.getDrawable(1).setAlpha(135);
        progressDraw.getDrawable(1).setColorFilter(Styles.accentColor, PorterDuff.Mode.SRC_ATOP);

        progressBar.setProgressDrawable(progressDraw);
        // Max is screenWidth, so progress values are pixels, the same units progressAnimator
        // produces.
        progressBar.setMax(screenWidth);
        progressBar.setProgress(0);

        progressOverlay.setVisibility(View.GONE);
        progressOverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // noop
                // need this to block touch events from going to the buttons under it
            }
        });

        TextView textViewer = (TextView)result.findViewById(R.id.fragment_publish_ticks_right_text);
        // The right label shows maxDuration in seconds with at most one decimal; 15000 ms shows as
        // 15.
        float end = maxDuration / 1000f;
        textViewer.setText(timeFormat.format(end));

        for (int i = 0; i < tickViews.length; ++i)
        {
            tickViews[i] = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edit_video_tick, null);
            textViewer = (TextView)tickViews[i].findViewById(R.id.fragment_edit_video_tick_text);
            // Labels read 1/5 through 4/5 of the span; for 15 s they show 3, 6, 9 and 12.
            float time = end * ((i + 1) / 5.0f);
            textViewer.setText(timeFormat.format(time));

            ticksLayout.addView(tickViews[i]);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An inverted window is only logged; in meme or NULL mode the press starts
                // nothing.
                if (trimStart > trimEnd) {
                    DebugLog.error("Victorious:EditVideoFragment", "video trim time error, end is before start.");
                } else {
                    if (mode == VideoEditMode.GIF) {
                        editTask = new TrimTask(EditVideoFragment.this);
                        editTask.execute(TrimAction.TRIM_GIF);
                    } else if (mode == VideoEditMode.VIDEO) {
                        editTask = new TrimTask(EditVideoFragment.this);
                        editTask.execute(TrimAction.TRIM_VIDEO);
                    }
                }
            }
        });

        memeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToMeme();
            }
        });

        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToGif();
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToVideo();
            }
        });

        result.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // noop
                // need this to block touch events from going to the buttons under it
            }
        });

        // buildTimeline needs the measured height of videoControl. It runs once after the first
        // layout that gives videoControl a height, and the listener is then removed so later
        // layouts do not rebuild the timeline.
        videoControl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout()
            {
                if (videoControl.getHeight() > 0)
                {
                    buildTimeline();
                    videoControl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The handle can be dragged only for videos longer than one second.
        if (videoDuration > 1000)
        {
            seekHandle.setOnTouchListener(seekTouchListener);
        }
        captureButton.setOnTouchListener(captureTouchListener);
        textOnlyHint.setTypeface(Styles.labelFont.getTypeface());
        textOnlyHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, Styles.labelFont.getFontSize());
        // Reset so showInitialMode does not skip its switch because of a mode left by another
        // instance.
        mode = VideoEditMode.NULL;
        showInitialMode();

        return result;
    }

    /**
     * Fills the scroll view with thumbnail holders covering timelineWidth pixels, each 60% of
     * videoControl's height tall and as wide as the video's aspect ratio gives. It then starts a
     * FrameThumbnailTask for each frame view and resets the seek handle, seek limits, progress
     * animator and scroll position. It returns before changing anything when the video size is
     * unknown.
     */
    public void buildTimeline()
    {
        Float viewHeight = videoControl.getHeight() * 0.6f;
        // Keeps the video's aspect ratio: a height of 120 px for a 1920x1080 video gives about 213
        // px.
        Float viewWidth = (viewHeight / videoHeight) * videoWidth;

        if (videoWidth == 0 || videoHeight == 0)
        {
            return;
        }

        videoBar.removeAllViews();
        for (int i = 0; i < tickViews.length; ++i)
        {
            LinearLayout lastTick = tickViews[i];
            // Spreads the ticks evenly and centres each by half its width; on a 1080 px screen the
            // centres are 216, 432, 648 and 864.
            lastTick.setX(screenWidth * ((float) (i + 1) / (tickViews.length + 1)) - (lastTick.getWidth() / 2));
        }
        // Example: screenWidth 1080, videoDuration 30000 and maxDuration 15000 give a 2160 px
        // strip, two screens long.
        Float adjustedScreenWidth = screenWidth * ((float)videoDuration / maxDuration);
        timelineWidth = adjustedScreenWidth.intValue();
        timelineContainer = new LinearLayout(activity);
        timelineContainer.setOrientation(LinearLayout.HORIZONTAL);

        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(adjustedScreenWidth.intValue(), viewHeight.intValue());
        videoBar.addView(timelineContainer, containerParams);
        videoBar.setSmoothScrollingEnabled(false);
        videoBar.setHorizontalScrollBarEnabled(false);
        videoBar.setOverScrollMode(View.OVER_SCROLL_NEVER);
        videoBar.getLayoutParams().height = viewHeight.intValue();
        int currWidth = 0;
        // Adds holders until the strip is covered. Each holder but the last gets a spinner, and
        // the last thumbnail is narrowed by the overshoot so the frames end at
        // adjustedScreenWidth.
        while (currWidth < adjustedScreenWidth)
        {
            FrameLayout holder = new FrameLayout(activity);
            ViewGroup.LayoutParams holderParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight.intValue());
            holder.setLayoutParams(holderParams);

            ImageView video = new ImageView(activity);
            video.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(viewWidth.intValue(), viewHeight.intValue(), Gravity.CENTER);
            video.setLayoutParams(videoParams);
            holder.addView(video);
            // The compound assignment truncates to int, so with 213.33 px frames the total grows
            // by 213 each time: ten frames reach 2130, the eleventh reaches 2343, and it is
            // narrowed by 183 to 30 px for a 2160 px strip.
            currWidth += viewWidth;
            if (currWidth >= adjustedScreenWidth)
            {
                videoParams = (FrameLayout.LayoutParams)video.getLayoutParams();
                // The params object is already attached to the view, so it is changed in place.
                videoParams.width -=  (currWidth - adjustedScreenWidth);
            }
            else
            {
                ProgressBar loading = new ProgressBar(activity);
                loading.setIndeterminate(true);
                int spinnerSize = Math.min(viewWidth.intValue(), viewHeight.intValue());
                FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER);
                loading.setLayoutParams(loadingParams);
                holder.addView(loading);

                loadingBars.add(new WeakReference<ProgressBar>(loading));
            }

            // The position in frameViews is the index passed to the matching FrameThumbnailTask
            // below.
            frameViews.add(new WeakReference<ImageView>(video));

            timelineContainer.addView(holder);
        }

        // The spacer is screenWidth minus minSeekX wide, so at full scroll only the video's last
        // second stays on screen and maxSeekX falls to minSeekX; with 1080 px and 15000 ms it is
        // 1008 px.
        if (maxDuration > 1000)
        {
            View spacer = new View(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(screenWidth * ((float)(maxDuration - 1000) / (float)maxDuration)), viewHeight.intValue());
            spacer.setLayoutParams(params);

            timelineContainer.addView(spacer);
        }

        if (videoHeight != 0 && videoWidth != 0)
        {
            for (int i = 0; i < frameViews.size(); ++i)
            {
                FrameThumbnailTask task = new FrameThumbnailTask(this, viewWidth.intValue(), viewHeight.intValue(), i);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // One second in pixels; with screenWidth 1080 and maxDuration 15000 the handle cannot go
        // left of 72.
        minSeekX = ((Float)((screenWidth * 1000f) / maxDuration)).intValue();
        maxSeekX = screenWidth;

        // The handle starts at the right edge, which matches the initial trimEnd of maxDuration.
        seekHandle.setX(maxSeekX - (seekHandle.getWidth() / 2));
        // Under one second the minimum equals the maximum, so the handle has no range.
        if (videoDuration < 1000)
        {
            minSeekX = maxSeekX;
        }

        // Starts as the full width over the whole video; restartPreviewLoop narrows it to the
        // current window.
        progressAnimator.setIntValues(0, screenWidth);
        progressAnimator.setDuration(videoDuration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        videoBar.setOnTouchListener(scrollTouchListener);
        // Scrolled to the start so scrollX agrees with trimStart 0.
        videoBar.scrollTo(0, 0);
    }

    /**
     * Created only in onFragmentCreate once metadata loads; it stays null otherwise, which
     * restartPreviewLoop checks.
     */
    ValueAnimator progressAnimator;

    /**
     * Reads the arguments and the video's metadata, and on success sets up temp files, durations,
     * size, trim window and the progress animator. A missing file or missing metadata shows a
     * dialog that leaves through onBackPressed, and the fields set on success keep their defaults.
     */
    @Override
    public void onFragmentCreate(Bundle savedInstanceState)
    {
        activity = this.getActivity();

        setHomeNav(true);
        // The user's limit is multiplied by 1000 to get milliseconds, the unit of every other time
        // field.
        int videoTimeLimit = (model.getUser().getMaxVideoDuration() * 1000);
        trimmer = new VideoTrimmer();
        handler = new Handler();
        mode = VideoEditMode.NULL;
        gifPrepared = false;

        timeFormat = new DecimalFormat();
        timeFormat.setMaximumFractionDigits(1);

        Bundle args = getArguments();
        if (args != null)
        {
            videoFile = (File) args.getSerializable("file");
            initialMode = (VideoEditMode) args.getSerializable("editVideoDeeplinkKey");
        }
        if (!videoFile.exists())
        {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.video_not_found)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            EditVideoFragment.this.onBackPressed();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // cancel() fires the cancel listener, so OK and the back key both
                            // leave through onBackPressed.
                            dialog.cancel();
                        }
                    }).create().show();
        }
        else
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFile.getAbsolutePath());
            String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Closed as soon as the needed metadata has been read.
            IO.close(retriever);

            if (widthStr == null || heightStr == null || durationString == null)
            {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.video_load_error)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                EditVideoFragment.this.onBackPressed();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        }).create().show();
            }
            else
            {
                gifFile = VictoriousHelper.createTempVideoFile();
                trimmedFile = VictoriousHelper.createTempVideoFile();
                frameViews = new ArrayList<>();
                loadingBars = new ArrayList<>();
                // The duration metadata is in milliseconds.
                videoDuration = Integer.parseInt(durationString);
                trimStart = 0;
                // Example: a 40 s video with a 15 s limit starts with the window 0..15000.
                trimEnd = Math.min(videoDuration, videoTimeLimit);

                screenWidth =  VictoriousHelper.getDisplaySize(activity).x;
                // Missing rotation metadata is treated as no rotation.
                rotation = rotation != null ? rotation : "0";

                // rotated videos report their width and height swapped
                if (rotation.compareTo("90") == 0 || rotation.compareTo("270") == 0)
                {
                    videoWidth = Integer.parseInt(heightStr);
                    videoHeight = Integer.parseInt(widthStr);
                }
                else
                {
                    videoWidth = Integer.parseInt(widthStr);
                    videoHeight = Integer.parseInt(heightStr);
                }

                maxDuration = Math.min(videoDuration, videoTimeLimit);

                // Maps time to progress bar pixels; each animated value is pushed straight into
                // the bar.
                progressAnimator = ValueAnimator.ofInt(0, screenWidth);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator)
                    {
                        Integer value = (Integer) valueAnimator.getAnimatedValue();
                        progressBar.setProgress(value);
                    }
                });

                // Keeps the soft keyboard hidden and stops the window from resizing or panning for
                // it.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }
    }

    /**
     * A listener set here is kept, because onAttach only fills it in while it is null.
     */
    public void setEditListener(FileSelectionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Converts the strip's scroll offset and the handle's centre into ms: start is scrollX /
     * screenWidth × maxDuration, end is start plus handle centre / screenWidth × maxDuration,
     * capped at videoDuration. Example with screen 1080 and maxDuration 15000: scrollX 540 and
     * centre 720 give 7500 and 17500.
     */
    protected void updateTrimWindow()
    {
        Float scrollTime = ((float)videoBar.getScrollX() / screenWidth) * maxDuration;
        trimStart = Math.max(0, scrollTime.intValue());
        float diff = (seekHandle.getX() + (seekHandle.getWidth() / 2)) / screenWidth * maxDuration;

        // Uses the unrounded scroll time, so the end is not pulled back by rounding of the start.
        trimEnd = Math.min(videoDuration, (int) (scrollTime + diff));
        DebugLog.debug("Victorious:EditVideoFragment", "duration: " + videoDuration + ", start@" + trimStart + "|end@" + trimEnd);
    }

    /**
     * Restarts the looped preview of the current window: clears any pending loop, seeks to
     * trimStart and plays, animates the bar from 0 to the handle's centre over trimEnd − trimStart
     * ms and schedules progressRunnable. Returns early while the animator is absent, which is the
     * case when metadata failed to load.
     */
    protected void restartPreviewLoop()
    {
        if (progressAnimator == null)
        {
            return;
        }
        // Removing first keeps a single loop pending however often this is called.
        handler.removeCallbacks(progressRunnable);
        videoView.pause();
        videoView.seekTo(trimStart);
        videoView.start();
        progressBar.setProgress(0);
        progressAnimator.cancel();
        // The bar ends under the handle's centre, so the fill tracks the window's end;
        // progressRunnable reuses these values on later loops.
        progressAnimator.setIntValues(0, ((int)seekHandle.getX() + (seekHandle.getWidth() / 2)));
        progressAnimator.setDuration(trimEnd - trimStart);
        progressAnimator.start();
        handler.postDelayed(progressRunnable, trimEnd - trimStart);
    }

    /**
     * Leaves through the listener and reports the back press as handled.
     */
    @Override
    public boolean onBackPressed()
    {
        listener.onEditCancelled();
        return true;
    }

    public void resetModeColors()
    {
        gifButton.setBackgroundColor(Styles.buttonBackgroundColor);
        videoButton.setBackgroundColor(Styles.buttonBackgroundColor);
        memeButton.setBackgroundColor(Styles.buttonBackgroundColor);
    }

    /**
     * Does nothing if already in GIF mode. The first time it starts a TrimTask with GIF_SETUP;
     * once gifPrepared is set, it loads gifFile directly and restarts the loop when the player is
     * prepared.
     */
    public void switchToGif()
    {
        if (mode != VideoEditMode.GIF)
        {
            resetModeColors();
            gifButton.setBackground(circleDrawable);
            mode = VideoEditMode.GIF;

            videoControl.setVisibility(View.VISIBLE);
            memeControl.setVisibility(View.GONE);

            if (!gifPrepared)
            {
                editTask = new TrimTask(this);
                editTask.execute(TrimAction.GIF_SETUP);
            }
            else
            {
                videoView.setVideoURI(Uri.fromFile(gifFile));
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        restartPreviewLoop();
                    }
                });
            }
        }
    }

    /**
     * Does nothing if already in video mode; loads the original file and restarts the loop from
     * onPrepared, once the new source is ready.
     */
    public void switchToVideo()
    {
        if (mode != VideoEditMode.VIDEO)
        {
            resetModeColors();
            videoButton.setBackground(circleDrawable);
            mode = VideoEditMode.VIDEO;

            videoControl.setVisibility(View.VISIBLE);
            memeControl.setVisibility(View.GONE);
            videoView.setVideoURI(Uri.fromFile(videoFile));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    restartPreviewLoop();
                }
            });
        }
    }

    /**
     * Hides the trim controls and shows the capture controls, while the original file keeps
     * looping the current window.
     */
    public void switchToMeme()
    {
        if (mode != VideoEditMode.MEME)
        {
            resetModeColors();
            memeButton.setBackground(circleDrawable);
            mode = VideoEditMode.MEME;

            videoControl.setVisibility(View.GONE);
            memeControl.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.fromFile(videoFile));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    restartPreviewLoop();
                }
            });
        }
    }

    /**
     * Wraps uploadFile in a MediaUpload, flagged as GIF style in GIF mode and carrying the trimmed
     * flag, and passes it to listener.onMediaUploaded; uploadFile must be set first, as
     * runEditTask does.
     */
    public void submitUpload()
    {
        upload = new MediaUpload();
        if (mode == VideoEditMode.GIF)
        {
            upload.setIsGifStyle(true);
        }
        upload.setDidTrim(trimmed);
        upload.setMediaData(uploadFile.getAbsolutePath());

        listener.onMediaUploaded(upload);
    }

    /**
     * Stops the loop so progressRunnable does not keep driving the preview after the fragment's
     * views are destroyed.
     */
    @Override
    public void onDestroyView()
    {
        handler.removeCallbacks(progressRunnable);
        super.onDestroyView();
    }

    /**
     * Uses the activity as the listener only when it implements FileSelectionListener and
     * setEditListener has not already set one.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof FileSelectionListener && listener == null)
        {
            listener = (FileSelectionListener) activity;
        }
    }
}
