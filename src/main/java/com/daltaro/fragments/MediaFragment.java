/*
 * Full-screen viewer for the media attached to a Comment, Message or Answer. show adds the
 * fragment to the back stack with the object under the "comment" argument. createContentView
 * builds a black frame with an image view, a close button and a hidden loading overlay, and
 * onDataLoad picks image or video by media type. Video gets an ExoVideoPlayer drawing into a new
 * TextureView, fed by the renderer from createRenderer, while PlayerListener reacts to its size,
 * error and end events. Closing pops the back stack, pausing pauses playback, and onDestroy
 * releases the player.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Answer;
import com.daltaro.model.Comment;
import com.daltaro.model.Media;
import com.daltaro.model.MediaType;
import com.daltaro.model.Message;
import com.daltaro.thirdparty.player.Renderer;
import com.daltaro.video.ExoVideoPlayer;
import com.daltaro.video.VideoPlayer;
import com.daltaro.video.VideoPlayerListener;
import com.daltaro.view.VideoSequenceView;
import com.evlalio.android.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends BaseFragment implements VideoPlayerListener {

    static final String TAG = "Victorious:" + VideoSequenceView.class.getName();

    /**
     * Null until setUpVideoPlayer creates it, and again after releasePlayer.
     */
    VideoPlayer player;
    private Activity activity;
    private PlayerListener playerListener;
    private ImageView imageView;
    /**
     * The deserialized Comment, Message or Answer from the arguments, set in onDataLoad.
     */
    private Object media;
    private FrameLayout container;
    /**
     * Black full-size overlay shown while the video loads; PlayerListener hides it once the player
     * reports a video size.
     */
    LinearLayout loadingView;

    public MediaFragment() {
        setHomeNav(true);
    }

    /**
     * A Comment or Message supplies its own media list. An Answer becomes one media with its label
     * URL and the HLS playlist MIME type, and any other object leaves the list null. With exactly
     * one media whose data starts with '/', the data is read as a local path, and its rotation
     * metadata rotates the video view. The renderer is then built on the player's event handler.
     */
    public static Renderer createRenderer(Activity activity, Object object, VideoPlayer videoPlayer, boolean autoPlay) throws IOException {
        List<Media> medias = null;

        if (object instanceof Comment) {
            medias = ((Comment) object).getMedia();
        }
        else if (object instanceof Message) {
            medias = ((Message) object).getMedia();
        }
        else if (object instanceof Answer) {
            Answer answer = (Answer) object;
            Media media = new Media();
            medias = new ArrayList<>();

            media.setData(answer.getLabelMediaUrl());
            media.setMimeType("application/x-mpegURL");
            medias.add(media);
        }

        String data = (medias != null && medias.size() == 1) ? medias.get(0).getData() : null;
        if (data != null && data.charAt(0) == '/') {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(activity, Uri.parse(data));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            videoPlayer.getVideoView().setRotation(Float.parseFloat(rotation));
        }

        return VideoPlayer.buildRenderer(activity, medias, videoPlayer.getEventHandler(), autoPlay);
    }

    void resizePlayerView(int videoWidth, int videoHeight){
        int newWidth;
        int newHeight;

        // Height over width as a float, so 1920x1080 gives 0.5625 rather than the integer 0.
        float aspectRatio = (float) videoHeight /videoWidth;
        Tools tools = new Tools(getActivity());

        // With tools.width() at 1080, a 1920x1080 video becomes 1080x607 (0.5625 × 1080 = 607.5,
        // truncated). A 720x1280 portrait video has a ratio of about 1.778 and becomes 607x1080.
        if ( videoWidth > videoHeight) {
            // Landscape video.  Fit by the screen width
            newWidth = tools.width();
            newHeight = (int) ( aspectRatio * tools.width() );
        }
        else if ( videoWidth < videoHeight ) {
            // Portrait video.  The height takes the screen width.
            newWidth = (int) ( tools.width() / aspectRatio );
            newHeight = tools.width();
        }
        else {
            // Square video
            newWidth = tools.width();
            newHeight = tools.width();
        }

        View playerView = player.getVideoView();
        // Writes the size straight into the video view's current layout params.
        playerView.getLayoutParams().height = newHeight;
        playerView.getLayoutParams().width = newWidth;

    }

    /**
     * All three types go under the one "comment" key. Any other object leaves the bundle empty,
     * and onDataLoad then does nothing. The back-stack entry is what the close button and
     * closeFragment pop.
     */
    public static void show(FragmentManager fragmentManager, Object object){
        Bundle bundle = new Bundle();
        if (object instanceof Comment) {
            bundle.putSerializable("comment", (Comment) object);
        }
        else if (object instanceof Message) {
            bundle.putSerializable("comment", (Message) object);
        }
        else if (object instanceof Answer) {
            bundle.putSerializable("comment", (Answer) object);
        }

        Fragment videoFragment = new MediaFragment();
        videoFragment.setArguments(bundle);
        fragmentManager.beginTransaction().add(R.id.fragment_container, videoFragment).addToBackStack(null).commit();
    }

    /**
     * The player needs the container and texture view before the renderer is prepared. The image
     * view is hidden because video replaces it, and the loading overlay is shown last, until
     * PlayerListener sees a video size. prepareVideoRenderer may close the fragment if building
     * the renderer fails.
     */
    private void setUpVideoPlayer() {
        TextureView videoSurfaceView = new TextureView(activity);

        player = new ExoVideoPlayer(activity, container, false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        container.addView(videoSurfaceView, params);
        videoSurfaceView.bringToFront();
        player.setVideoPlayerListener(this);
        player.setTextureView(videoSurfaceView);
        player.addExoPlayerListener(playerListener);
        player.setPlayWhenReady(true);
        imageView.setVisibility(View.GONE);

        prepareVideoRenderer();
        loadingView.setVisibility(View.VISIBLE);

        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are forwarded to the player while it exists; returning false lets the
                // container's own handling continue.
                if (player != null) {
                    player.handleTouch(event);
                }

                return false;
            }
        });
    }

    /**
     * A URL starting with '/' is a local file set directly; anything else goes through the shared
     * ImageLoader, which loads it asynchronously.
     */
    private void loadImage() {
        String url = "";
        if (media instanceof Comment) {
            url = ((Comment) media).getMediaUrl();
        }
        else if (media instanceof Message) {
            url = ((Message) media).getMediaUrl();
        }
        else if (media instanceof Answer) {
            url = ((Answer) media).getLabelMediaUrl();
        }
        if (url.charAt(0) == '/') {
            imageView.setImageURI(Uri.parse(url));
        }
        else {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
        imageView.bringToFront();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole view tree in code. The activity, the PlayerListener and the image view
        // are created here, so onDataLoad relies on this having run.
        activity = getActivity();
        Tools tools = new Tools(activity);
        playerListener = new PlayerListener(this);
        imageView = new ImageView(activity);
        ImageView closeButton = tools.newImage(
                R.drawable.toolbar_cancel_shadow,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closing pops the back-stack entry added by show.
                                getFragmentManager().popBackStackImmediate();
                            }
                        }
        );
        closeButton.setPadding(Styles.padding, Styles.padding, Styles.padding, Styles.padding);
        imageView.setAdjustViewBounds(true);
        this.container = new FrameLayout(activity);
        this.container.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.container.addView(imageView, params);
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        this.container.addView(closeButton, params);
        loadingView = new LinearLayout(activity);
        loadingView.setBackgroundColor(Color.BLACK);
        loadingView.setVisibility(View.INVISIBLE);
        this.container.addView(loadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        );
        // Clickable, so touches on the viewer are consumed rather than reaching the views beneath
        // it.
        this.container.setClickable(true);
        this.container.setFocusable(true);
        return this.container;
    }

    /**
     * VideoPlayerListener state and error callbacks are ignored; PlayerListener handles playback
     * events.
     */
    @Override
    public void onStateChanged(int state, boolean playWhenReady) {}

    @Override
    public void onVideoError() {}

    @Override
    protected void onDataLoad(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Assigns media inside the condition, so a missing bundle or key leaves the fragment
        // empty.
        if (args != null && (media = args.getSerializable("comment")) != null) {
            MediaType type = null;
            if (media instanceof Comment) {
                type = ((Comment) media).getMediaType();
            }
            else if (media instanceof Message) {
                type = ((Message) media).getMediaType();
            }
            else if (media instanceof Answer) {
                String url = ((Answer) media).getLabelMediaUrl();
                // An Answer has no stored type, so the type is derived from its label URL.
                type = VictoriousHelper.getMediaType(url);
            }
            else {
                DebugLog.error(TAG, "Serialized message is not a Message, Comment or Answer object: " + media.toString());
            }

            if (type != null) {
                String mediaType = type.toValue();
                // Only "image" and "video" are handled. Any other value logs and closes the
                // fragment, while a null type does nothing.
                switch (mediaType) {
                    case "image":
                        loadImage();
                        break;
                    case "video":
                        setUpVideoPlayer();
                        break;
                    default:
                        DebugLog.error(TAG, "Unknown media type");
                        closeFragment();
                }
            }
        }
    }

    @Override
    public boolean prepareVideoRenderer() {
        try {
            if (player != null) {
                Renderer renderer = createRenderer(getActivity(), media, player, false);
                player.setRenderer(renderer);
                player.prepare();

                return true;
            }
        } catch (IOException e) {}

        DebugLog.error(TAG, "Error generating the renderer for the video player");
        closeFragment();

        return false;
    }

    final void closeFragment(){
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * Stops and releases the player and nulls it, so later calls become
     * no-ops.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Lets the player re-lay itself out for the new orientation.
        if (player != null) {
            player.updateLayoutForOrientation(newConfig.orientation);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player before base teardown; releasePlayer does nothing if the player is
        // already gone.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(player != null){
            // Only pauses; no onResume override restarts playback, so it stays paused after the
            // fragment returns.
            player.pause();
        }
    }
}
