/*
 * Wraps one ExoPlayer for a screen. A Renderer chosen from a media list is set, prepared on demand
 * by start, and drawn into a TextureView's Surface. One engine listener, registered in the
 * constructor, restarts the once-a-second position tick, updates the media controls, and passes
 * state changes, errors and size changes on to the ExoPlayerListeners and the VideoPlayerListener.
 * The prepared flag links setRenderer, prepare, start, stop and release, so start prepares once
 * per renderer. Scaling is redone whenever the view, the video size or a scale setting changes,
 * and release ends the instance's use.
 */
package com.daltaro.video;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.daltaro.VictoriousHelper;
import com.daltaro.model.Asset;
import com.daltaro.model.Media;
import com.daltaro.thirdparty.player.ExoPlayerListener;
import com.daltaro.thirdparty.player.Renderer;
import com.daltaro.thirdparty.player.UriRenderer;
import com.daltaro.view.MediaControllerView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a video into a TextureView through an ExoPlayer. It reports playback to its
 * VideoPlayerListener, its ExoPlayerListeners and a PlaybackTimeListener, and shows media
 * controls in a container when it is given one.
 */
public class VideoPlayer {
    /**
     * Compared case-insensitively against each item's MIME type when choosing what to play.
     */
    private static final String MIME_MP4 = "video/mp4";
    private static final String MIME_HLS = "application/x-mpegURL";
    /**
     * The tick interval, and the timeout that handleTouch passes to controls.show.
     */
    private static final int TICK_MS = 1000;
    private static final int CONTROLS_TIMEOUT_MS = 3000;

    protected final ExoPlayer player = new ExoPlayer();
    private final boolean inline;
    /**
     * Bound to the main looper, so the tick and anything posted here run on the UI thread,
     * whatever thread calls in.
     */
    private final Handler eventHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener can be added while a callback loop runs; each loop walks a
     * snapshot.
     */
    private final List<ExoPlayerListener> exoPlayerListeners = new CopyOnWriteArrayList<>();
    private VideoPlayerListener videoPlayerListener;
    private PlaybackTimeListener playbackTimeListener;
    private MediaControllerView controls;
    private TextureView textureView;
    private Surface surface;
    private Renderer renderer;
    /**
     * True once the current renderer has been handed to the engine. setRenderer, stop and release
     * clear it so that the next start prepares again.
     */
    private boolean prepared;
    private PlayerEvent playerState = PlayerEvent.INITIAL_STATE;
    private boolean looping;
    private boolean hasStream;
    private boolean scaleToFit;
    private boolean controlsEnabled = true;
    private int orientation;
    private int adViewHeight;
    /**
     * Set by setVideoSize. While either is 0 the size counts as unknown, and applyScale leaves the
     * frame filling the view.
     */
    private float videoWidth;
    private float videoHeight;
    protected String scaleType;

    /**
     * Reports the position, then reposts itself every TICK_MS until removed;
     * onPlaybackStateChanged, stop and cleanUp remove it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (playbackTimeListener != null) {
                playbackTimeListener.onPlaybackTick((int) player.getCurrentPosition());
            }
            eventHandler.postDelayed(this, TICK_MS);
        }
    };

    /**
     * Posted through the view by updateLayoutForOrientation and kept as a field so cleanUp can
     * cancel a pending run.
     */
    private final Runnable applyScale = new Runnable() {
        @Override
        public void run() {
            applyScale();
        }
    };

    /**
     * @param controlsContainer where the media controls are shown, or null for none
     * @param inline true for a player inside a list or behind other content, false for a full
     *               screen player, which keeps the screen on
     */
    protected VideoPlayer(Activity activity, FrameLayout controlsContainer, boolean inline) {
        this.inline = inline;
        // Starts from the activity's orientation at construction; setOrientation changes it later.
        orientation = activity.getResources().getConfiguration().orientation;
        player.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                onPlaybackStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onPlayerError(Exception error) {
                // An error reaches every ExoPlayerListener first, then the VideoPlayerListener
                // once.
                for (ExoPlayerListener listener : exoPlayerListeners) {
                    listener.onError(error);
                }
                if (videoPlayerListener != null) {
                    videoPlayerListener.onVideoError();
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                for (ExoPlayerListener listener : exoPlayerListeners) {
                    listener.onVideoSizeChanged(width, height, 1f);
                }
            }
        });

        if (controlsContainer != null) {
            // The play button toggles: an ended video replays from 0, a video set to play pauses,
            // and otherwise start plays, preparing first if needed.
            controls = new MediaControllerView(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                        replay();
                    } else if (player.getPlayWhenReady()) {
                        pause();
                    } else {
                        start();
                    }
                }
            }, new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Only drags by the user move the shown time. Progress is read as
                        // thousandths of the duration, so progress 250 on a 90000 ms video shows
                        // 22500 ms.
                        controls.setCurrentTime((int) (getDuration() * progress / 1000));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // While the thumb is held the controls are told a seek is in progress; the
                    // seek itself waits for release.
                    controls.setUserIsSeeking(true);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks once, when the thumb is let go, using the same thousandths mapping.
                    seekTo(getDuration() * seekBar.getProgress() / 1000);
                    controls.setUserIsSeeking(false);
                }
            }, null, player);
            controls.attachTo(controlsContainer);
        }
    }

    ////////////////////////////////////// Renderers //////////////////////////////////////

    /**
     * Builds the renderer for the best playable entry of media (Asset or Media items): the
     * highest-bitrate MP4, else an HLS stream, else the first entry with data.
     *
     * @param eventHandler the player's event handler (getEventHandler), on whose thread the
     *                     renderer reports
     * @param muted        plays the video without sound
     * @throws IOException when media holds nothing playable
     */
    public static Renderer buildRenderer(Activity activity, List<?> media, Handler eventHandler, boolean muted) throws IOException {
        // Chooses without the MP4-only limit, so an HLS item or any item with data can play. An
        // IOException is thrown when no item has data.
        Object item = select(media, false);
        Uri uri = Uri.parse(dataOf(item));
        // An Mp4Extractor is passed only for an MP4 item and null otherwise; UriRenderer does not
        // keep it.
        return new UriRenderer(activity, VictoriousHelper.getUserAgent(), uri,
                MIME_MP4.equalsIgnoreCase(mimeOf(item)) ? new Mp4Extractor() : null, muted);
    }

    /**
     * The asset to play or, with mp4Only, the highest-bitrate MP4 asset (the one to download).
     *
     * @throws IOException when there is no such asset
     */
    public static Asset selectAsset(List<Asset> assets, boolean mp4Only) throws IOException {
        // select returns an element of the list, so the cast holds for a list of Assets.
        return (Asset) select(assets, mp4Only);
    }

    /**
     * One pass keeps three candidates: the first item with data, the highest-bitrate MP4 and the
     * first HLS item. Null items and items with empty data are skipped.
     */
    private static Object select(List<?> media, boolean mp4Only) throws IOException {
        Object bestMp4 = null;
        Object stream = null;
        Object first = null;
        if (media != null) {
            for (Object item : media) {
                if (item == null || TextUtils.isEmpty(dataOf(item))) {
                    continue;
                }
                if (first == null) {
                    first = item;
                }
                String mime = mimeOf(item);
                if (MIME_MP4.equalsIgnoreCase(mime)) {
                    // Strictly greater keeps the earlier of two equal bitrates. Media items count
                    // as bitrate 0, so among them the first MP4 wins.
                    if (bestMp4 == null || bitrateOf(item) > bitrateOf(bestMp4)) {
                        bestMp4 = item;
                    }
                } else if (MIME_HLS.equalsIgnoreCase(mime) && stream == null) {
                    stream = item;
                }
            }
        }
        // The order is MP4, then HLS, then the first item; with mp4Only only an MP4 counts. [HLS,
        // MP4 800, MP4 1200] gives MP4 1200, [other, HLS] gives the HLS item, and [other] alone
        // gives other.
        Object selected = mp4Only ? bestMp4 : bestMp4 != null ? bestMp4 : stream != null ? stream : first;
        if (selected == null) {
            throw new IOException(mp4Only ? "No mp4 asset" : "No playable media");
        }
        return selected;
    }

    private static String dataOf(Object item) {
        // Anything that is not an Asset is cast to Media, so a list holding any other type fails
        // with a ClassCastException.
        return item instanceof Asset ? ((Asset) item).getData() : ((Media) item).getData();
    }

    private static String mimeOf(Object item) {
        return item instanceof Asset ? ((Asset) item).getMimeType() : ((Media) item).getMimeType();
    }

    private static int bitrateOf(Object item) {
        return item instanceof Asset ? ((Asset) item).getBitrate() : 0;
    }

    /**
     * The handler on whose (main) thread the player reports its events.
     */
    public Handler getEventHandler() {
        return eventHandler;
    }

    /**
     * Sets the media to play; prepare (or start) loads it.
     */
    public void setRenderer(Renderer renderer) {
        // Clearing prepared makes the next start hand the new renderer to the engine.
        this.renderer = renderer;
        prepared = false;
    }

    ////////////////////////////////////// Playback //////////////////////////////////////

    /**
     * Loads the renderer's media. It plays once ready when playWhenReady is set.
     */
    public void prepare() throws IOException {
        // prepared is set only after the renderer's prepare returns without throwing.
        if (renderer == null) {
            throw new IOException("No renderer set");
        }
        renderer.prepare(player);
        prepared = true;
    }

    /**
     * Plays, preparing the renderer first when that has not been done.
     */
    public void start() {
        // playWhenReady is set before preparing, so the media plays once it is ready.
        player.setPlayWhenReady(true);
        if (!prepared && renderer != null) {
            try {
                prepare();
            } catch (IOException e) {
                // A failed prepare is reported the same way as an engine error. prepared stays
                // false, so a later start tries again.
                for (ExoPlayerListener listener : exoPlayerListeners) {
                    listener.onError(e);
                }
                if (videoPlayerListener != null) {
                    videoPlayerListener.onVideoError();
                }
            }
        }
    }

    /**
     * An ended video has nothing to pause; leaving it as it is keeps its listeners from hearing the
     * end a second time (MediaFragment closes on it, and pauses while closing).
     */
    public void pause() {
        if (player.getPlaybackState() != ExoPlayer.STATE_ENDED) {
            player.setPlayWhenReady(false);
        }
    }

    public void replay() {
        // Seeks to the start first. If stop had cleared prepared, start then prepares again.
        seekTo(0L);
        start();
    }

    public void stop() {
        // The tick is removed first so no position reports follow the stop. With prepared cleared,
        // the next start prepares again.
        eventHandler.removeCallbacks(tick);
        player.stop();
        prepared = false;
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * A looping player starts again from the beginning at the end, once its listeners have heard of
     * the end.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Stops the position updates and takes the media controls off the screen.
     */
    public void cleanUp() {
        eventHandler.removeCallbacks(tick);
        // Also cancels a scale still pending from updateLayoutForOrientation; the engine itself is
        // left as it is.
        eventHandler.removeCallbacks(applyScale);
        if (controls != null) {
            controls.hide();
        }
    }

    /**
     * Frees the player; it cannot be used afterwards.
     */
    public void release() {
        cleanUp();
        player.release();
        renderer = null;
        prepared = false;
        if (textureView != null) {
            // Detaching the listener keeps later surface events away from the released player.
            textureView.setSurfaceTextureListener(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * ExoPlayer's playback state: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended.
     */
    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public PlayerEvent getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerEvent playerState) {
        this.playerState = playerState;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    private void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
        // Every state change cancels the tick and restarts it only when the player is ready and
        // set to play. So at most one tick chain runs, and it stops on pause, buffering or the
        // end.
        eventHandler.removeCallbacks(tick);
        if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
            eventHandler.post(tick);
        }

        if (controls != null) {
            if (playbackState == ExoPlayer.STATE_READY) {
                // The controls are told when the player becomes ready, but are never told it is no
                // longer ready.
                controls.setMediaPlayerPrepared(true);
            }
            // Shows pause while playing or waiting to play, and play when paused or ended.
            if (playWhenReady && playbackState != ExoPlayer.STATE_ENDED) {
                controls.showPauseButton();
            } else {
                controls.showPlayButton();
            }
        }

        // The two listener types take their arguments in opposite orders: (playWhenReady, state)
        // here and (state, playWhenReady) for the VideoPlayerListener.
        for (ExoPlayerListener listener : exoPlayerListeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
        if (videoPlayerListener != null) {
            videoPlayerListener.onStateChanged(playbackState, playWhenReady);
        }
        // Looping seeks back to 0 only after every listener has heard of the end.
        if (playbackState == ExoPlayer.STATE_ENDED && looping) {
            player.seekTo(0L);
        }
    }

    ////////////////////////////////////// Listeners //////////////////////////////////////

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        videoPlayerListener = listener;
    }

    public void addExoPlayerListener(ExoPlayerListener listener) {
        exoPlayerListeners.add(listener);
    }

    public void setPlaybackProgressListener(PlaybackTimeListener listener) {
        playbackTimeListener = listener;
    }

    /**
     * A player whose host prepares the stream itself (once the stream is known) does not ask its
     * listener for a renderer when the surface is ready.
     */
    public void setHasStream(boolean hasStream) {
        this.hasStream = hasStream;
    }

    ////////////////////////////////////// Views //////////////////////////////////////

    /**
     * Draws the video into view. Once its surface is ready, the listener is asked to prepare a
     * renderer unless one is set already or the host prepares its stream itself.
     */
    public void setTextureView(TextureView view) {
        textureView = view;
        // A full-screen player keeps the screen on and an inline one does not.
        view.setKeepScreenOn(!inline);
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                onSurfaceAvailable(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                applyScale();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The engine stops drawing to the surface before it is released; returning true
                // lets the texture be freed.
                player.setSurface(null);
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        // A texture that already exists sends no availability callback, so it is handled here at
        // once.
        if (view.isAvailable()) {
            onSurfaceAvailable(view.getSurfaceTexture());
        }
    }

    private void onSurfaceAvailable(SurfaceTexture surfaceTexture) {
        // A previous Surface is released, so only one Surface wraps the texture at a time.
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(surfaceTexture);
        player.setSurface(surface);
        // The listener is asked for a renderer only when none is set, the host is not preparing
        // its stream, and a listener exists. A false answer is reported as a video error.
        if (renderer == null && !hasStream && videoPlayerListener != null
                && !videoPlayerListener.prepareVideoRenderer()) {
            videoPlayerListener.onVideoError();
        }
    }

    public View getVideoView() {
        return textureView;
    }

    /**
     * The width the video takes on the screen.
     */
    public int getVideoWidth() {
        // Returns 0 until a view is set.
        return textureView == null ? 0 : textureView.getWidth();
    }

    /**
     * The video's own size, which the scale mode (setScaleToFit, ExoVideoPlayer.setScaleType) is
     * applied to.
     */
    public void setVideoSize(float width, float height) {
        videoWidth = width;
        videoHeight = height;
        applyScale();
    }

    /**
     * True stretches the video over the whole view.
     */
    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
        applyScale();
    }

    /**
     * Scales the video inside the view: whole and centred, or covering the view with "center_crop",
     * or stretched with scale-to-fit. Without a known video size the video fills the view.
     */
    protected void applyScale() {
        // Does nothing before layout; onSurfaceTextureSizeChanged and the orientation post apply
        // the scale once the view has a size.
        if (textureView == null || textureView.getWidth() == 0 || textureView.getHeight() == 0) {
            return;
        }
        float viewWidth = textureView.getWidth();
        float viewHeight = textureView.getHeight();
        Matrix matrix = new Matrix();
        // Scale-to-fit, or an unknown video size, keeps the identity matrix, which shows the frame
        // stretched over the whole view.
        if (!scaleToFit && videoWidth > 0 && videoHeight > 0) {
            float scaleX = viewWidth / videoWidth;
            float scaleY = viewHeight / videoHeight;
            // The smaller factor fits the video inside the view and the larger one covers it. A
            // 1920x1080 video in a 1000x1000 view fits at 0.52, giving matrix scales of 1 and
            // 0.5625, which is a 1000x562 frame centred in the view.
            float scale = "center_crop".equals(scaleType) ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            // The view stretches the frame to its own size; this gives the frame back its scaled size.
            matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                    viewWidth / 2f, viewHeight / 2f);
        }
        textureView.setTransform(matrix);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * One of the Configuration.ORIENTATION_* values (2 = landscape).
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Scales the video again once the views are laid out for the new orientation.
     */
    public void updateLayoutForOrientation(int orientation) {
        setOrientation(orientation);
        if (textureView != null) {
            // Posted through the view so the scale is computed after the new layout has given the
            // view its size.
            textureView.post(applyScale);
        }
    }

    ////////////////////////////////////// Controls and ads //////////////////////////////////////

    public MediaControllerView getVideoControls() {
        return controls;
    }

    /**
     * Controls are disabled (and hidden) while an ad covers the video.
     */
    public void setControlsEnabled(boolean enabled) {
        // Stored so that handleTouch also ignores taps while the controls are disabled.
        controlsEnabled = enabled;
        if (controls != null) {
            controls.setEnabled(enabled);
            if (!enabled) {
                controls.hide();
            }
        }
    }

    /**
     * Puts the media controls into container and enables or disables them.
     */
    public void attachToContainer(boolean controlsEnabled, FrameLayout container) {
        if (controls != null) {
            // Moves the existing controls object into the container. When there are no controls,
            // only the enabled flag is stored.
            controls.attachTo(container);
        }
        setControlsEnabled(controlsEnabled);
    }

    /**
     * The height of the ad laid over the top of the video; touches there are left to the ad.
     */
    public void setAdViewHeight(int height) {
        adViewHeight = height;
    }

    /**
     * A tap on the video shows the media controls, or hides them when shown.
     */
    public void handleTouch(MotionEvent event) {
        // Counts only the first touch-down of a gesture, and leaves alone any touch whose y is
        // less than adViewHeight.
        if (controls != null && controlsEnabled && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && event.getY() >= adViewHeight) {
            if (controls.isShowing()) {
                controls.hide();
            } else {
                controls.show(CONTROLS_TIMEOUT_MS);
            }
        }
    }
}
