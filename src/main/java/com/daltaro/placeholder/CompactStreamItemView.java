/*
 * Lays out a compact, white stream cell on top of StreamItemView, keeping its icons, counts and
 * click wiring but replacing the layout steps. buildLayout creates the outer container, a content
 * area, the overlay handed to innerView, an optional entry label and an empty action row.
 * onPrepare adds the header and a divider, and bind fills the action row and adds the counts row.
 * updateIconVisibility reads the spacer params that bind creates, so bind must run first.
 */
package com.daltaro.placeholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Sequence;
import com.daltaro.view.SequenceRenderer;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

import java.util.Locale;

class CompactStreamItemView extends StreamItemView {

    final CompactStreamItemFactory factory;

    /**
     * Created by buildLayout and filled with the header by onPrepare.
     */
    private LinearLayout contentContainer;
    /**
     * Null unless the sequence had a non-empty entry label when buildLayout ran.
     */
    private TextView entryLabel;
    /**
     * Params of the trailing Space in actionRow; its weight becomes the number of hidden icon
     * slots.
     */
    private LinearLayout.LayoutParams spacerParams;

    public CompactStreamItemView(CompactStreamItemFactory factory, Context context, Sequence sequence,
        SequenceRenderer renderer) {
        super(context, sequence, renderer);
        this.factory = factory;
    }

    /**
     * Overrides the parent's bind without calling it, so no extra title view is added; the compact
     * title is built in onPrepare.
     */
    @Override
    public void bind() {
        fillActionRow();
    }

    /**
     * Needs actionRow from buildLayout. Each icon gets a zero-width, weight-1 slot, so visible
     * icons share the width equally. A weight-0 Space goes last so updateIconVisibility can hand
     * it the weight of hidden slots.
     */
    private void fillActionRow() {
        createActionIcons();

        actionRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        actionRow.setPadding(Styles.paddingMedium, Styles.paddingMedium, Styles.paddingMedium, Styles.paddingMedium);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        param.setMargins(Styles.ICON_MARGIN, 0, 0, 0);

        actionRow.addView(likeButton, param);
        actionRow.addView(commentButton, param);
        actionRow.addView(repostButton, param);

        // Any other type gets neither extra icon, leaving three icons and the spacer.
        Sequence.Type type = sequence.getCategoryType();
        if (type == Sequence.Type.VIDEO) {
            actionRow.addView(gifButton, param);
        } else if (type == Sequence.Type.MEME || type == Sequence.Type.IMAGE || type == Sequence.Type.QUOTE) {
            actionRow.addView(memeButton, param);
        }

        spacerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        actionRow.addView(new Space(getContext()), spacerParams);

        // actionRow is used only to build layout params; the counts row is attached to container,
        // not to actionRow.
        countsRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.num_like_and_comments, actionRow, false);
        likeCountText = (TextView) countsRow.findViewById(R.id.like_text);
        separatorText = (TextView) countsRow.findViewById(R.id.separator);
        commentCountText = (TextView) countsRow.findViewById(R.id.comment_text);

        styleCountTexts();

        commentCountText.setOnClickListener(new SequenceActionClickListener(this));
        likeCountText.setOnClickListener(new LikersClickListener(this));

        container.addView(countsRow);
    }

    /**
     * The id goes on the inner ImageView, so parent lookups such as findViewById(R.id.icon_like)
     * still find it. The FrameLayout wrapper takes the click and centres the icon.
     */
    @Override
    protected View createIconButton(int iconId, int id, View.OnClickListener listener) {
        ImageView icon = tools.newImage(Styles.tintedImage(iconId, getIconTint()));
        icon.setId(id);
        icon.setBackground(Styles.createBackground(Resource.getColor(R.color.tdl_icon_bg)));
        icon.setPadding(Styles.paddingSmall, Styles.paddingSmall, Styles.paddingSmall, Styles.paddingSmall);

        FrameLayout result = new FrameLayout(getContext());
        result.setOnClickListener(listener);
        result.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        return result;
    }

    /**
     * With a null count the string gets only the colorized name. Otherwise count picks the plural
     * form and is also the second format argument: in English, 3 selects the plural text filled
     * with the name and 3. The result is parsed as HTML so the colour applies.
     */
    @Override
    protected CharSequence formatBylineText(int format, Integer count) {
        return count == null
            ? Html.fromHtml(Resource.getString(format, Styles.colorize(getUserForBylineAttribution().getName(), Styles.COLOR_NAME)))
            : Html.fromHtml(Resource.getQuantityString(format, count, Styles.colorize(getUserForBylineAttribution().getName(), Styles.COLOR_NAME), count));
    }

    /**
     * Needs contentContainer and container from buildLayout. The header holds the avatar, then a
     * column of name, byline and a title of at most two ellipsized lines, then the clock and the
     * release time.
     */
    @Override
    protected void onPrepare(Context context) {
        createHeaderImage();

        titleView = Styles.createTextView(null, Styles.nameFont, Styles.COLOR_NAME, tools);
        titleView.setOnClickListener(new UserHeaderClickListener(this));
        bylineView = Styles.createTextView(null, Styles.FONT_BYLINE, Resource.getColor(R.color.td_md_gray), tools);

        LinearLayout profileLayout = new LinearLayout(context);
        profileLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        profileLayout.addView(titleView);

        // This local shadows the container field; the divider below uses this.container to reach
        // the outer layout.
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setPadding(Styles.paddingMedium, 0, Styles.paddingMedium, 0);
        container.addView(profileLayout);
        container.addView(bylineView);

        sequenceTitleView = tools.stamp(Styles.createTextView(null, Styles.titleFont, Resource.getColor(R.color.td_dk_gray), tools), R.id.title);
        sequenceTitleView.setPadding(0, Styles.paddingSmall, Styles.paddingMedium, Styles.paddingSmall);
        sequenceTitleView.setMaxLines(2);
        sequenceTitleView.setEllipsize(TextUtils.TruncateAt.END);
        container.addView(sequenceTitleView);

        ImageView imageClock = tools.newImage(R.drawable.clock);

        releasedAtView = Styles.createTextView(null, Styles.FONT_SMALL, Color.BLACK, tools);
        releasedAtView.setPadding(Styles.PAD_TIME, 0, 0, 0);

        LinearLayout headerLayout = tools.stamp(new LinearLayout(context));
        headerLayout.setGravity(Gravity.START | Gravity.TOP);
        headerLayout.setPadding(Styles.paddingSmall, Styles.paddingSmall, Styles.paddingSmall, Styles.paddingSmall);
        headerLayout.addView(headerImageView, Styles.avatarSize, Styles.avatarSize);
        // Zero width with weight 1 gives the column all the space left after the avatar, clock and
        // time.
        headerLayout.addView(container, Tools.linearParam(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        headerLayout.addView(imageClock, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(releasedAtView);
        contentContainer.addView(headerLayout, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_TOP, null));

        divider = tools.newView(Resource.getColor(R.color.divider_d));
        LinearLayout.LayoutParams hookParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Styles.ICON_MARGIN);
        hookParam.setMargins(0, 0, 0, 0);
        this.container.addView(divider, hookParam);
    }

    /**
     * Does not call the parent's buildLayout, so only this top padding applies. actionRow is
     * created last, so in container it follows the content area and the overlay.
     */
    @Override
    protected void buildLayout(Context context) {
        setBackgroundColor(Color.WHITE);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setBackgroundColor(Color.WHITE);
        setPadding(0, Styles.paddingMedium, 0, 0);
        addView(container);

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        container.addView(contentContainer);

        RelativeLayout overlay = new RelativeLayout(context);
        container.addView(overlay);

        innerView.setMasterView(overlay);

        if (sequence.getEntryLabel() != null && !sequence.getEntryLabel().isEmpty()) {
            entryLabel = new TextView(context);

            entryLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            entryLabel.setTextColor(Color.WHITE);
            // SRC_ATOP tints the nine-patch with the accent colour while keeping its shape.
            NinePatchDrawable drawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.listicle_label);
            drawable.setColorFilter(Styles.accentColor, PorterDuff.Mode.SRC_ATOP);
            entryLabel.setBackground(drawable);
            entryLabel.setSingleLine();
            entryLabel.setHorizontallyScrolling(false);
            entryLabel.setEllipsize(TextUtils.TruncateAt.END);
            entryLabel.setGravity(Gravity.CENTER_VERTICAL);
            // Caps the width at 70% of the display; a display 1080 px wide gives a 756 px maximum,
            // and longer text ends in an ellipsis on one line.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            Float width = size.x * 0.7f;
            entryLabel.setMaxWidth(width.intValue());
            entryLabel.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()), 0, 0);
            overlay.addView(entryLabel, params);
        }

        actionRow = new LinearLayout(context);
        container.addView(actionRow);
    }

    /**
     * The parent's onAutoplay also runs updateIconVisibility, which reaches this class's override.
     * The label is hidden, then shown again in default-locale upper case if the entry label is
     * still non-empty. bringToFront keeps it above the overlay's other children.
     */
    @Override
    protected void onAutoplay() {
        super.onAutoplay();

        if (entryLabel != null) {
            entryLabel.setVisibility(View.GONE);

            if (sequence.getEntryLabel() != null && !sequence.getEntryLabel().isEmpty()) {
                entryLabel.setText(sequence.getEntryLabel().toUpperCase(Locale.getDefault()));
                entryLabel.setVisibility(View.VISIBLE);
                entryLabel.bringToFront();
            }
        }
    }

    /**
     * Like and comment always show; repost needs PERMISSION_REPOSTS and meme needs
     * PERMISSION_REMIX. spacerParams must already exist from bind.
     */
    @Override
    protected void updateIconVisibility() {
        likeButton.setVisibility(View.VISIBLE);
        commentButton.setVisibility(View.VISIBLE);
        repostButton.setVisibility(View.VISIBLE);

        int count = 1;

        int perm = sequence.getPermissions();
        if ((perm & Sequence.PERMISSION_REPOSTS) == 0) {
            repostButton.setVisibility(View.GONE);
        }

        gifButton.setVisibility(View.GONE);
        memeButton.setVisibility(View.GONE);

        Sequence.Type type = sequence.getCategoryType();
        // VIDEO has no break and falls through, so it also shows the meme button. A video row does
        // not contain that button, so only gif matters there.
        switch (type) {
            case VIDEO:
                gifButton.setVisibility(View.VISIBLE);

            case IMAGE:
            case MEME:
            case QUOTE:
                memeButton.setVisibility(View.VISIBLE);

            default:
        }

        if ((perm & Sequence.PERMISSION_REMIX) == 0) {
            memeButton.setVisibility(View.GONE);
        }
        // GIF uses its own permission here, while the parent uses the remix one for it.
        if ((perm & Sequence.PERMISSION_GIF) == 0) {
            gifButton.setVisibility(View.GONE);
        }

        // the trailing spacer takes the weight of the hidden icon slots
        int maxIndex = actionRow.getChildCount() - 1;
        // Index 0 is the like icon, already counted by count = 1, and maxIndex is the spacer. A
        // video row of like, comment, repost, gif and spacer has maxIndex 4; with repost hidden,
        // count is 3 and the spacer weight becomes 1.
        for (int i = 1; i < maxIndex; i++) {
            if (actionRow.getChildAt(i).getVisibility() == View.VISIBLE)
                count++;
        }

        int weight = maxIndex - count;
        // requestLayout is needed because changing the params field alone does not re-measure the
        // row.
        if (spacerParams.weight != weight) {
            spacerParams.weight = weight;
            actionRow.requestLayout();
        }

        bindLikeTint();
    }

    /**
     * Also used by bindRepostIcon, so the rebound repost icon stays dark gray.
     */
    @Override
    protected int getIconTint() {
        return Resource.getColor(R.color.td_dk_gray);
    }

    /**
     * Compact icons use the d_stream set; like and repost switch to their filled variant from the
     * sequence state.
     */
    @Override
    protected int getLikeIcon() {
        return sequence.isLiked() ? R.drawable.d_stream_liked : R.drawable.d_stream_like;
    }

    @Override
    protected int getRepostIcon() {
        return sequence.hasReposted() ? R.drawable.d_stream_reposted : R.drawable.d_stream_repost;
    }

    @Override
    protected int getCommentIcon() {
        return R.drawable.d_stream_comment;
    }

    @Override
    protected int getGifIcon() {
        return R.drawable.d_stream_gif;
    }

    @Override
    protected int getMemeIcon() {
        return R.drawable.d_stream_meme;
    }

}
