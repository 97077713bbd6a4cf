/*
 * Builds a stream cell for one sequence: a header, the media overlay, a title, like and comment
 * counts and a row of action icons. initialize runs buildLayout to create container, contentLayout
 * and the overlay given to innerView, then the parent's initialize. onPrepare fills header,
 * counts, spacer, divider and icons into those containers, and bind adds the title. Click
 * listeners change the sequence and then call refreshCounts, refreshActions or bindRepostIcon to
 * redraw; subclasses restyle through the icon, tint and layout hooks.
 */
package com.daltaro.placeholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.model.Sequence;
import com.daltaro.view.SequenceRenderer;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

class StreamItemView extends AbstractSequenceView {

    /**
     * Vertical white column holding the cell's parts; only buildLayout creates it.
     */
    protected LinearLayout container;
    protected TextView sequenceTitleView;
    private RelativeLayout contentLayout;
    /**
     * Gap below the counts row; bindMedia hides it when the title is empty and refreshCounts shows
     * it again.
     */
    private View spacer;
    protected TextView separatorText;
    protected View divider;
    protected View repostButton;
    protected LinearLayout actionRow;
    /**
     * Holds the like count, separator and comment count; hidden when both counts are hidden.
     */
    protected LinearLayout countsRow;

    /**
     * One like listener per cell, shared by the like icon built in createActionIcons.
     */
    protected final View.OnClickListener likeListener = new LikeClickListener(this);

    public StreamItemView(Context context, Sequence sequence, SequenceRenderer renderer) {
        super(context, sequence, renderer);
    }

    /**
     * Appends the title view to container; bindMedia sets its text and skips all title work while
     * it is still null.
     */
    @Override
    public void bind() {
        sequenceTitleView = tools.stamp(Styles.createTextView(null, Styles.titleFont, Color.BLACK, tools), R.id.title);
        sequenceTitleView.setPadding(Styles.PAD_TITLE, Styles.spacing, Styles.PAD_TITLE, 0);
        sequenceTitleView.setMaxLines(2);
        sequenceTitleView.setEllipsize(TextUtils.TruncateAt.END);

        container.addView(sequenceTitleView);
    }

    /**
     * Needs both containers from buildLayout. After the header goes into contentLayout, the counts
     * row, spacer, divider and action row are appended to container in that order.
     */
    @Override
    protected void onPrepare(Context context) {
        createHeaderImage();

        titleView = Styles.createTextView(null, Styles.nameFont, Styles.COLOR_NAME, tools);
        bylineView = Styles.createTextView(null, Styles.FONT_BYLINE, Color.BLACK, tools);

        titleView.setOnClickListener(new UserHeaderClickListener(this));

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        row.addView(titleView);

        LinearLayout col = new LinearLayout(context);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setGravity(Gravity.CENTER_VERTICAL);
        col.setPadding(Styles.PAD_NAME, 0, Styles.PAD_NAME, 0);
        col.addView(row);
        col.addView(bylineView);

        ImageView imageClock = tools.newImage(R.drawable.clock);

        releasedAtView = Styles.createTextView(null, Styles.FONT_SMALL, Color.BLACK, tools);
        releasedAtView.setPadding(Styles.PAD_TIME, 0, 0, 0);

        LinearLayout headerLayout = tools.stamp(new LinearLayout(context));
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setPadding(Styles.PAD_ITEM, Styles.PAD_ITEM, Styles.PAD_ITEM, Styles.PAD_ITEM);
        headerLayout.addView(headerImageView, Styles.avatarSize, Styles.avatarSize);
        headerLayout.addView(col, Tools.linearParam(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        headerLayout.addView(imageClock, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(releasedAtView);
        contentLayout.addView(headerLayout, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_TOP, null));

        // Inflated with container only for layout params, then added explicitly.
        countsRow = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.num_like_and_comments, container, false);
        likeCountText = (TextView) countsRow.findViewById(R.id.like_text);
        separatorText = (TextView) countsRow.findViewById(R.id.separator);
        commentCountText = (TextView) countsRow.findViewById(R.id.comment_text);

        styleCountTexts();

        commentCountText.setOnClickListener(new SequenceActionClickListener(this));
        likeCountText.setOnClickListener(new LikersClickListener(this));

        container.addView(countsRow);

        spacer = new View(context);
        spacer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Styles.spacing));
        container.addView(spacer);

        divider = new View(context);
        divider.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Styles.ICON_MARGIN));
        divider.setBackgroundColor(Styles.backgroundColor);
        container.addView(divider);

        View hooks = createActionRow();
        container.addView(hooks);
    }

    /**
     * createActionIcons must run first, because the icon fields it fills are added to the row here.
     */
    private View createActionRow() {
        createActionIcons();

        // Each icon slot has zero width and weight 1, so three or four icons split the row
        // equally.
        LinearLayout slot = new LinearLayout(getContext());
        slot.setOrientation(LinearLayout.HORIZONTAL);
        slot.setPadding(Styles.paddingSmall, Styles.paddingSmall, Styles.paddingSmall, Styles.paddingSmall);
        slot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        slot.setGravity(Gravity.CENTER_HORIZONTAL);

        slot.addView(likeButton);
        slot.addView(commentButton);
        slot.addView(repostButton);

        Sequence.Type type = sequence.getCategoryType();
        if (type == Sequence.Type.VIDEO) {
            slot.addView(gifButton);
        } else if (type == Sequence.Type.MEME || type == Sequence.Type.IMAGE || type == Sequence.Type.QUOTE) {
            slot.addView(memeButton);
        }

        actionRow = slot;
        // actionRow must be set before bindLikeTint reads the like icon from likeButton.
        bindLikeTint();
        return slot;
    }

    /**
     * The tinted image carries the id, so callers can find it again inside the returned slot. The
     * slot takes the click and a weight-1 share of the row.
     */
    protected View createIconButton(int iconId, int id, View.OnClickListener listener) {
        Drawable icon = Resource.getImage(iconId);
        Styles.tintDrawable(icon, getIconTint());

        ImageView result = tools.newImage(icon);
        result.setBackground(Styles.createBorderedBackground(Resource.getColor(R.color.tdl_icon_bg), Color.BLACK, 2));
        result.setId(id);

        LinearLayout slot = new LinearLayout(getContext());
        slot.setOnClickListener(listener);
        slot.setOrientation(LinearLayout.HORIZONTAL);
        slot.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        slot.setGravity(Gravity.CENTER_HORIZONTAL);
        slot.addView(result);

        return slot;
    }

    /**
     * Shows the title and spacer only for a non-empty name; an empty name hides both. formatTitle
     * requires the cell's context to be an Activity.
     */
    @Override
    protected void bindMedia() {

        if (sequenceTitleView != null) {
            boolean hasTitle = !Utils.isEmpty(sequence.getName());
            sequenceTitleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            if (spacer != null) spacer.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            sequenceTitleView.setText(sequence.getName());
            Styles.formatTitle((Activity) getContext(), sequenceTitleView);
        }
    }

    /**
     * buildLayout runs first so the containers and overlay exist before the parent's initialize.
     * An ImageView preview is then switched to CENTER_CROP, filling its bounds and cropping
     * overflow; other previews are left alone.
     */
    @Override
    public void initialize(Context context) {
        buildLayout(context);
        super.initialize(context);

        View preview = innerView.getPreview();
        if (preview != null && preview instanceof ImageView) {
            ImageView image = (ImageView) preview;
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Starts with every count view GONE. Likes show above zero; comments need a count above zero
     * and comment permission; the separator needs both and the row needs either. With 3 likes and
     * 0 comments only the like text shows; with 0 likes and 5 comments but no permission the whole
     * row is hidden.
     */
    @Override
    protected void refreshCounts() {
        likeCountText.setVisibility(View.GONE);
        commentCountText.setVisibility(View.GONE);
        separatorText.setVisibility(View.GONE);
        countsRow.setVisibility(View.GONE);
        // Set visible unconditionally, so whichever of bindMedia and refreshCounts runs last
        // decides the spacer.
        if (spacer != null) spacer.setVisibility(View.VISIBLE);

        int likeCount = sequence.getSequenceCounts().getLikes();
        if (likeCount > 0) {
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(getResources().getQuantityString(R.plurals.x_likes, likeCount, likeCount));
        }

        int commentCount = sequence.getSequenceCounts().getComments();
        if (commentCount > 0 && Sequence.hasCommentPermissions(sequence.getPermissions())) {
            commentCountText.setVisibility(View.VISIBLE);
            // The raw count picks the plural form while formatCount produces the displayed number.
            commentCountText.setText(getResources().getQuantityString(R.plurals.x_comments, commentCount, VictoriousHelper.formatCount((long) commentCount)));
            if (likeCount > 0) separatorText.setVisibility(View.VISIBLE);
        }

        if (likeCountText.getVisibility() == View.VISIBLE || commentCountText.getVisibility() == View.VISIBLE) {
            countsRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclasses replace this skeleton; initialize calls it before anything else touches
     * container.
     */
    protected void buildLayout(Context context) {
        setBackgroundColor(Styles.backgroundColor);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setBackgroundColor(Color.WHITE);
        setPadding(Styles.PAD_ITEM, Styles.PAD_ITEM_TOP, Styles.PAD_ITEM, 0);
        addView(container);

        contentLayout = new RelativeLayout(context);
        container.addView(contentLayout);

        RelativeLayout overlay = new RelativeLayout(context);
        container.addView(overlay);

        innerView.setMasterView(overlay);
    }

    /**
     * Called after a like toggle; finds the image by R.id.icon_like, which createIconButton put on
     * it.
     */
    @Override
    protected void refreshActions() {
        ImageView im = ((ImageView) likeButton.findViewById(R.id.icon_like));
        im.setImageResource(getLikeIcon());
        im.setColorFilter(getLikeTint());
    }

    /**
     * Icon visibility is re-applied on every autoplay, after the parent's handling.
     */
    @Override
    protected void onAutoplay() {
        super.onAutoplay();
        updateIconVisibility();
    }

    /**
     * Gif and meme buttons are created for every type because updateIconVisibility sets their
     * visibility for every type. A sequence already reposted gets a repost button with no click
     * listener.
     */
    protected void createActionIcons() {
        likeButton = createIconButton(getLikeIcon(), R.id.icon_like, likeListener);
        commentButton = createIconButton(getCommentIcon(), R.id.icon_comment, new SequenceActionClickListener(this));

        boolean hasReposted = sequence.hasReposted();
        repostButton = createIconButton(getRepostIcon(), R.id.icon_repost, hasReposted ? null : new RepostClickListener(this));

        memeButton = createIconButton(getMemeIcon(), R.id.icon_meme, new MemeClickListener(this));
        gifButton = createIconButton(getGifIcon(), R.id.icon_gif, new GifClickListener(this));
    }

    /**
     * RepostClickListener calls this right after marking the sequence reposted, so getRepostIcon
     * returns the reposted drawable. The tint is the plain icon tint, not the like tint.
     */
    protected void bindRepostIcon() {
        ImageView im = ((ImageView) repostButton.findViewById(R.id.icon_repost));
        im.setImageResource(getRepostIcon());
        im.setColorFilter(getIconTint());
    }

    /**
     * VIDEO shows gif and hides meme, and other types hide gif and show meme. Then a missing
     * PERMISSION_REMIX hides both and a missing PERMISSION_REPOSTS hides repost. Like and comment
     * are left untouched.
     */
    protected void updateIconVisibility() {
        repostButton.setVisibility(View.VISIBLE);
        memeButton.setVisibility(View.VISIBLE);

        Sequence.Type type = sequence.getCategoryType();
        switch (type) {
            case VIDEO:
                gifButton.setVisibility(View.VISIBLE);
                memeButton.setVisibility(View.GONE);
                break;

            default:
                gifButton.setVisibility(View.GONE);
                break;
        }

        int perm = sequence.getPermissions();

        if ((perm & Sequence.PERMISSION_REMIX) == 0) {
            gifButton.setVisibility(View.GONE);
            memeButton.setVisibility(View.GONE);
        }
        if ((perm & Sequence.PERMISSION_REPOSTS) == 0) {
            repostButton.setVisibility(View.GONE);
        }

    }

    /**
     * Needs the three count views looked up first.
     */
    protected void styleCountTexts() {
        Styles.applyFont(likeCountText, Styles.FONT_SMALL);
        Styles.applyFont(commentCountText, Styles.FONT_SMALL);
        Styles.applyFont(separatorText, Styles.FONT_SMALL);
        likeCountText.setTextColor(Color.BLACK);
        commentCountText.setTextColor(Color.BLACK);
        separatorText.setTextColor(Color.BLACK);
    }

    protected int getIconTint() {
        return Color.BLACK;
    }

    /**
     * Only the tint changes; refreshActions also swaps the image.
     */
    protected void bindLikeTint() {
        ((ImageView) likeButton.findViewById(R.id.icon_like)).setColorFilter(getLikeTint());
    }

    /**
     * Accent when liked, black otherwise; subclasses overriding getIconTint do not change this.
     */
    protected int getLikeTint() {
        return sequence.isLiked() ? Styles.accentColor : Color.BLACK;
    }

    /**
     * The c_stream set; like and repost pick their filled variant from the sequence state.
     */
    protected int getLikeIcon() {
        return sequence.isLiked() ? R.drawable.c_stream_liked : R.drawable.c_stream_like;
    }

    protected int getRepostIcon() {
        return sequence.hasReposted() ? R.drawable.c_stream_reposted : R.drawable.c_stream_repost;
    }

    protected int getCommentIcon() {
        return R.drawable.c_stream_comment;
    }

    protected int getGifIcon() {
        return R.drawable.c_stream_gif;
    }

    protected int getMemeIcon() {
        return R.drawable.c_stream_meme;
    }

    /**
     * Recycling and the autoplay check are left entirely to innerView.
     */
    @Override
    public void onRecycled() {
        innerView.onRecycled();
    }

    @Override
    public boolean canAutoplay() {
        return innerView.canAutoplay();
    }

}
