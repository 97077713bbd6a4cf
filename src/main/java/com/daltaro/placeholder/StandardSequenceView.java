/*
 * Builds a sequence cell with a top bar (avatar, title, release time, byline and an optional
 * comment count) and, for some item types, a two-line title laid over the bottom. onPrepare
 * creates and adds the top bar and keeps its text views in fields; bind adds the overlay title
 * depending on the category type; bindMedia fills that overlay from the sequence; refreshCounts
 * writes the comment count. The overlay field stays null for types without one, and bindMedia
 * checks for that, while refreshCounts dereferences the count view that onPrepare creates.
 */
package com.daltaro.placeholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Sequence;
import com.daltaro.model.SequenceCounts;
import com.daltaro.view.SequenceRenderer;
import com.evlalio.android.Tools;

class StandardSequenceView extends AbstractSequenceView
{

    /**
     * Created in onPrepare for every sequence but attached to the bar only when comments are
     * permitted; refreshCounts writes to it either way.
     */
    private TextView commentCountView;
    /**
     * Set only by bind for announcement, image, video and poll items; null for every other
     * category type.
     */
    private TextView     overlayTitleView;

    public StandardSequenceView (final Context context, final Sequence sequence, final SequenceRenderer parent)
    {
        super(context, sequence, parent);
    }

    @Override
    public void bind ()
    {
        Sequence.Type categoryType = sequence.getCategoryType();

        android.widget.RelativeLayout.LayoutParams mediaLayoutParams;

        // Announcement, image and video items add the overlay title with relativeParam. Poll items
        // build the same bottom-aligned params by hand. Other types get no overlay title, so
        // overlayTitleView stays null.
        switch (categoryType)
        {
            case ANNOUNCEMENT:
            case IMAGE:
            case VIDEO:
                this.overlayTitleView = createOverlayTitle();
                this.addView(this.overlayTitleView, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_BOTTOM, null));
                break;
            case POLL:
                mediaLayoutParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mediaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.overlayTitleView = createOverlayTitle();
                this.addView(this.overlayTitleView, mediaLayoutParams);
                break;
            default:
                break;
        }

    }

    /**
     * White text in the overlay title style, lines pulled closer by a negative extra spacing of
     * smallSpacing, at most two lines ending in an ellipsis, even padding on all sides and a
     * bottom tint drawable behind it.
     */
    private TextView createOverlayTitle ()
    {
        TextView headerView = this.tools.stamp(
                Styles.createTextView(null, Styles.overlayTitleStyle, Color.WHITE, this.tools), R.id.title);
        headerView.setLineSpacing(-1.0F * Styles.smallSpacing, 1.0F);
        headerView.setMaxLines(2);
        headerView.setEllipsize(TextUtils.TruncateAt.END);
        headerView.setPadding(Styles.contentPadding, Styles.contentPadding, Styles.contentPadding,
                Styles.contentPadding);
        headerView.setBackgroundResource(R.drawable.bottom_tint_overlay);
        return headerView;
    }

    @Override
    protected void refreshActions ()
    {
        // Do nothing.
    }

    @Override
    protected void onPrepare (Context context)
    {
        // Builds the top bar in order: the title and release-time row, the name column holding
        // that row above the byline, then the bar holding avatar, name column and, when permitted,
        // the comment icon and count. The context must be an Activity, since it is cast to read
        // the display size.
        this.createHeaderImage();
        this.titleView = Styles.createTextView(null, Styles.headerTitleStyle, Color.WHITE, this.tools);
        this.titleView.setSingleLine();
        this.bylineView = Styles.createTextView(null, Styles.captionStyle, Color.WHITE, this.tools);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        Display windowDisplay = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        windowDisplay.getSize(size);
        int screenWidth = size.x;
        // Caps the single-line title at half the screen width, so on a 1080-pixel-wide display it
        // ellipsizes past 540 pixels, with the release time beside it.
        this.titleView.setMaxWidth(screenWidth / 2);
        this.releasedAtView = Styles.createTextView(null, Styles.timestampStyle, Color.WHITE, this.tools);
        this.releasedAtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock, 0, 0, 0);
        this.releasedAtView.setCompoundDrawablePadding(Styles.iconPadding);
        this.releasedAtView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        this.releasedAtView.setSingleLine();
        android.widget.LinearLayout.LayoutParams datetimeParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        datetimeParams.setMargins(Styles.timestampMargin, 0, 0, 0);
        LinearLayout titlePlusDatetime = new LinearLayout(context);
        titlePlusDatetime.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titlePlusDatetime.addView(this.titleView);
        titlePlusDatetime.addView(this.releasedAtView, datetimeParams);
        LinearLayout nameContainer = new LinearLayout(context);
        nameContainer.setOrientation(LinearLayout.VERTICAL);
        nameContainer.setGravity(Gravity.CENTER_VERTICAL);
        nameContainer.setPadding(Styles.horizontalPadding, 0, Styles.horizontalPadding, 0);
        nameContainer.addView(titlePlusDatetime);
        nameContainer.addView(this.bylineView);
        ImageView commentIcon = this.tools.newImage(R.drawable.comment_icon);
        this.commentCountView = Styles.createTextView(null, Styles.captionStyle, Color.WHITE, this.tools);
        this.commentCountView.setPadding(Styles.smallSpacing, 0, 0, 0);
        LinearLayout nameContainerPlusStats = this.tools.stamp(new LinearLayout(context));
        nameContainerPlusStats.setGravity(Gravity.CENTER_VERTICAL);
        nameContainerPlusStats.setBackgroundResource(R.drawable.top_tint);
        nameContainerPlusStats.setPadding(Styles.contentPadding, Styles.contentPadding, Styles.contentPadding,
                Styles.bottomPadding);
        // The avatar gets a fixed avatarSize square; the name column has width 0 with weight 1, so
        // it takes all leftover space and pushes the comment icon and count to the end of the bar.
        nameContainerPlusStats.addView(this.headerImageView, Styles.avatarSize, Styles.avatarSize);
        nameContainerPlusStats.addView(nameContainer, Tools.linearParam(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

        if (Sequence.hasCommentPermissions(sequence.getPermissions()))
        {
            nameContainerPlusStats.addView(commentIcon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameContainerPlusStats.addView(this.commentCountView);
        }
        // A tap anywhere on the top bar goes to a SequenceActionClickListener built around this
        // view.
        nameContainerPlusStats.setOnClickListener(new SequenceActionClickListener(this));
        // The name and stats bar sits at the top, above the bottom overlay title.
        RelativeLayout.LayoutParams containerLayoutParams = Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_TOP, null);
        this.addView(nameContainerPlusStats, containerLayoutParams);
        this.setBackgroundColor(Styles.cellBackgroundColor);
    }

    @Override
    protected void bindMedia ()
    {
        // Null for category types that bind gave no overlay, in which case nothing is shown.
        if (this.overlayTitleView != null)
        {
            this.overlayTitleView.setText(this.sequence.getName());
            // INVISIBLE rather than GONE keeps the overlay's space in the layout when the name is
            // embedded in the content. formatTitle receives the context cast to Activity, so the
            // view must live in an Activity.
            this.overlayTitleView.setVisibility(this.sequence.getNameEmbeddedInContent() ? View.INVISIBLE : View.VISIBLE);
            Styles.formatTitle((Activity) this.getContext(), this.overlayTitleView);
        }
    }

    @Override
    protected void refreshCounts ()
    {
        // Missing counts or a null comment total count as zero, and zero shows as empty text
        // rather than "0"; 12 comments show "12".
        Integer commentCount = 0;
        SequenceCounts counts = this.sequence.getSequenceCounts();
        if (counts != null)
        {
            if (counts.getComments() != null)
            {
                commentCount = counts.getComments();
            }
        }

        String commentCountText = commentCount.intValue() == 0 ? "" : commentCount.toString();
        this.commentCountView.setText(commentCountText);
    }

}
