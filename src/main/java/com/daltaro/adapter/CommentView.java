/*
 * Builds one comment row entirely in code: a header with avatar, username, optional real-time
 * label and posted date, then the comment text, a media area with thumbnail and play icon, and a
 * bottom divider. The constructor builds the tree once, and the adapter calls set to rebind the
 * same instance to each comment. set fills texts and listeners and, when a thumbnail URL exists,
 * hands off to setMedia. For autoplay comments, setMedia builds a fresh TextureView and
 * ExoVideoPlayer, and this view, registered as the player's listener, applies rotation and
 * attaches a renderer in prepareVideoRenderer. The player is released when a new one is built and
 * when the view leaves the window.
 */
package com.daltaro.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.fragments.MediaFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Comment;
import com.daltaro.model.Media;
import com.daltaro.model.MediaType;
import com.daltaro.model.User;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.thirdparty.player.Renderer;
import com.daltaro.video.ExoVideoPlayer;
import com.daltaro.video.VideoPlayerListener;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.io.IOException;
import java.util.List;

public class CommentView extends RelativeLayout implements VideoPlayerListener {

    /**
     * Owning adapter; its ctx must be an Activity, because the fragment manager and the player are
     * both obtained by casting it.
     */
    final CommentAdapter context;
    /**
     * Package-visible so PlayerEventListener can size the texture view to this container's width
     * and reach the player and thumbnail views.
     */
    RelativeLayout mediaContainer;
    /**
     * Null until an autoplay comment is bound and again after releaseVideoPlayer; initVideoPlayer
     * replaces it with a new instance each time.
     */
    ExoVideoPlayer videoPlayer;
    TextureView textureView;
    private Comment comment;
    private LinearLayout headerLayout;
    private ImageView avatarView;
    private TextView usernameView;
    private TextView realTimeView;
    private TextView postedAtView;
    private TextView commentText;
    ImageView thumbnailView;
    ImageView playIconView;
    private Surface surface;

    public CommentView(CommentAdapter context) {
        super(context.ctx);
        this.context = context;

        headerLayout = new LinearLayout(context.ctx);
        LayoutParams headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(headerLayoutParams);
        headerLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setPadding(Styles.paddingLarge, Styles.paddingMedium, Styles.paddingXLarge, Styles.paddingMedium);

        // A null URL is loaded here so the avatar has its sized image settings before set supplies
        // the real URL.
        avatarView = context.tools.newImage();
        avatarView.setLayoutParams(new LayoutParams(Styles.avatarSize, Styles.avatarSize));
        avatarView.setPadding(0, Styles.avatarPadding, 0, Styles.avatarPadding);
        Styles.loadImage(avatarView, null, Styles.avatarSize);
        headerLayout.addView(avatarView);

        LinearLayout infoLayout = new LinearLayout(context.ctx);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        infoLayout.setPadding(Styles.paddingSmall, Styles.paddingTiny, 0, Styles.paddingTiny);

        LinearLayout headerInfoLayout = new LinearLayout(context.ctx);
        headerInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerInfoLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        userParams.gravity = Gravity.FILL;
        usernameView = Styles.createTextView("", Styles.textSizeLabel, Styles.usernameColor, context.tools);
        usernameView.setSingleLine();
        usernameView.setLayoutParams(userParams);
        headerInfoLayout.addView(usernameView);

        // Zero width with weight 1 makes the real-time label take all space left between the
        // username and the date, which pushes the date to the right edge.
        LinearLayout.LayoutParams realTimeParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        realTimeParams.gravity = Gravity.FILL;
        realTimeParams.weight = 1;
        realTimeView = Styles.createTextView("", Styles.textSizeLabel, Color.BLACK, context.tools);
        realTimeView.setSingleLine();
        realTimeView.setPadding(Styles.paddingMedium,0,0,0);
        realTimeView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        realTimeView.setLayoutParams(realTimeParams);
        headerInfoLayout.addView(realTimeView);

        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        dateParams.gravity = Gravity.FILL;
        postedAtView = Styles.createTextView("", Styles.textSizeLabel, Color.BLACK, context.tools);
        postedAtView.setPadding(Styles.paddingMedium, 0, 0, 0);
        postedAtView.setSingleLine();
        postedAtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock, 0, 0, 0);
        postedAtView.setCompoundDrawablePadding(Styles.drawablePadding);
        postedAtView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        postedAtView.setLayoutParams(dateParams);
        headerInfoLayout.addView(postedAtView);

        headerInfoLayout.setPadding(0,0,0,Styles.paddingTiny);

        infoLayout.addView(headerInfoLayout);
        commentText = Styles.createTextView("", Styles.textSizeBody, Color.BLACK, context.tools);
        infoLayout.addView(commentText);
        mediaContainer = new RelativeLayout(context.ctx);
        thumbnailView = context.tools.newImage();
        playIconView = context.tools.newImage(StyleHelper.getPlayVideoIconId());
        thumbnailView.setPadding(0, Styles.paddingSmall, 0, Styles.paddingSmall);
        thumbnailView.setAdjustViewBounds(true);
        // Thumbnail and play icon are both centered in the container, so the icon sits over the
        // thumbnail's middle. The texture view added later is centered the same way and, being
        // added last, draws on top.
        mediaContainer.addView(thumbnailView, Tools.relativeParam(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT, null));
        mediaContainer.addView(playIconView, Tools.relativeParam(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT, null));
        thumbnailView.setVisibility(VISIBLE);
        infoLayout.addView(mediaContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

        headerLayout.addView(infoLayout);
        addView(headerLayout);

        View lineSeparator = new View(context.ctx);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Styles.dividerHeight);
        // Pinned to the bottom of this RelativeLayout so the divider stays under the row whatever
        // height the header takes.
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lineSeparator.setLayoutParams(lineParams);
        lineSeparator.setBackgroundColor(Styles.dividerColor);
        addView(lineSeparator);

        setLongClickable(true);
    }

    /**
     * Rotates the player's view to the rotation stored in the first media item's metadata, but
     * only when that item is a local file URI; remote media is left as is. It relies on
     * videoPlayer existing, which holds because prepareVideoRenderer runs on a player built by
     * initVideoPlayer.
     */
    private void applyVideoRotation(List<Media> media) {
        if(media != null && media.get(0) != null) {
            Media current = media.get(0);
            if(VictoriousHelper.isFileUri(current.getData())) {
                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                metaRetriver.setDataSource(context.ctx, Uri.parse(current.getData()));
                String rotation = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // The metadata value is a degree count as text, so "90" turns the view by 90
                // degrees.
                videoPlayer.getVideoView().setRotation(Float.parseFloat(rotation));
            }
        }
    }

    /**
     * Releases any earlier player and removes the earlier texture view before creating new ones.
     * Without this, a rebound row would hold two players and stack texture views in the container.
     */
    private void initVideoPlayer() {
        releaseResources();
        if(textureView != null) {
            mediaContainer.removeView(textureView);
        }
        textureView = new TextureView(context.ctx);
        videoPlayer = new ExoVideoPlayer((Activity) context.ctx, null, true);
        mediaContainer.addView(textureView, Tools.relativeParam(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT, null));
        // Playback begins on its own once prepared; this view supplies the renderer through
        // prepareVideoRenderer, and PlayerEventListener resizes the texture view and hides the
        // thumbnail when the player is ready.
        videoPlayer.setPlayWhenReady(true);
        videoPlayer.setVideoPlayerListener(this);
        videoPlayer.setTextureView(textureView);
        videoPlayer.addExoPlayerListener(new PlayerEventListener(this));
    }

    /**
     * Runs before each new player and on detach. It can be called repeatedly because each step
     * checks for null and clears its field afterwards.
     */
    private void releaseResources() {
        releaseVideoPlayer();
        if(surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * Expects a non-empty thumbnail URL, which set checks before calling; charAt(0) needs at least
     * one character.
     */
    private void setMedia(Comment comment) {
        // a leading slash means the thumbnail is a local file
        if(comment.getThumbnailUrl().charAt(0) == '/') {
            // Local paths are shown directly by URI; anything else goes through the shared
            // ImageLoader, which fetches and caches remote images.
            thumbnailView.setImageURI(Uri.parse(comment.getThumbnailUrl()));
        }
        else {
            ImageLoader.getInstance().displayImage(comment.getThumbnailUrl(), thumbnailView);
        }

        // Autoplay comments play inline in this row. Others keep the thumbnail visible and open
        // the full media fragment on tap.
        if(comment.isShouldAutoplay()) {
            initVideoPlayer();
        } else {
            thumbnailView.setVisibility(VISIBLE);
            thumbnailView.setOnClickListener(new CommentClickListener(this, comment));
        }
    }

    @Override
    public void onStateChanged(int s, boolean playing) {
        // nothing to do yet.
    }

    @Override
    public void onVideoError() {
        // nothing to do yet.
    }

    /**
     * Listener callback from the player that initVideoPlayer registered this view on. It returns
     * true only when the renderer was built and prepare was called, and false when renderer
     * creation threw IOException, which is only logged here.
     */
    @Override
    public boolean prepareVideoRenderer() {
        boolean createdSuccessfully;
        try {
            applyVideoRotation(this.comment.getMedia());
            Renderer rendererBuilder = MediaFragment.createRenderer((Activity)context.ctx, comment, videoPlayer, true);
            videoPlayer.setRenderer(rendererBuilder);
            videoPlayer.prepare();
            createdSuccessfully = true;
        } catch (IOException e) {
            DebugLog.error(CommentAdapter.TAG, "Error generation the renderer for the video player");
            createdSuccessfully = false;
        }
        return createdSuccessfully;
    }

    public void releaseVideoPlayer() {
        if(videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    public Comment getComment() {
        return this.comment;
    }

    public TextView getCommentText() {
        return this.commentText;
    }

    /**
     * Releasing on detach stops a row that has left the window from keeping its player and surface
     * alive.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    /**
     * Rebinds the row to a new comment: avatar, name, times, text with links, then the media area.
     * It is called on an instance that may have shown another comment, so each visibility below is
     * set explicitly.
     */
    public void set(Comment comment) {
        this.comment = comment;

        // With no user, the avatar gets a null URL and the name stays empty, but the click
        // listener is still built, with a null user.
        User user = comment.getUser();
        String imageUrl = null;
        String name = "";
        if (user != null) {
            imageUrl = VictoriousHelper.getProfileImageUrl(user);
            name = user.getName();
        }

        Styles.loadImage(avatarView, imageUrl, Styles.avatarSize);
        UserClickListener userClickListener = new UserClickListener(this, user);
        avatarView.setOnClickListener(userClickListener);

        usernameView.setText(name);
        usernameView.setOnClickListener(userClickListener);

        // INVISIBLE rather than GONE keeps the weighted slot in place, so the date stays at the
        // right edge even without a real time.
        if (comment.getRealTime() == null) {
            realTimeView.setVisibility(INVISIBLE);
        } else {
            realTimeView.setVisibility(VISIBLE);
            String formattedRealTime = VictoriousHelper.formatSeconds(comment.getRealTime());
            realTimeView.setText(Resource.getString(R.string.real_time, formattedRealTime));
        }

        String date = VictoriousHelper.formatDate(comment.getPostedAt());
        postedAtView.setText(date);

        commentText.setText(comment.getText());
        Styles.applyCommentStyle(commentText, comment);

        FragmentManager fragmentManager = ((Activity) context.ctx).getFragmentManager();
        Styles.bindCommentLinks(fragmentManager, commentText, null, comment);
        VictoriousHelper.linkify(commentText);

        if(Utils.isEmpty(comment.getThumbnailUrl())) {
            thumbnailView.setVisibility(GONE);
            playIconView.setVisibility(GONE);
        } else {
            // decide if we should show the play button
            if(comment.getMediaType() != MediaType.image && !comment.isShouldAutoplay()) {
                playIconView.setVisibility(VISIBLE);
            } else {
                playIconView.setVisibility(GONE);
            }
            setMedia(comment);
        }
    }
}
