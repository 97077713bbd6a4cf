/*
 * Builds one chat row in code and rebinds it for each message. A message sent by the current user
 * sits on the right with that user's avatar, and any other message sits on the left with its
 * sender's avatar. The row is a horizontal layout holding a left column (avatar and time), a
 * bubble row with the text and an optional media thumbnail under a play icon, and a right column
 * (avatar and time). Both columns are always built, and bind only toggles which side shows.
 * Tapping the thumbnail opens the media, and tapping the left avatar opens the other participant's
 * profile.
 */
package com.daltaro.adapter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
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
import com.daltaro.model.MediaType;
import com.daltaro.model.Message;
import com.daltaro.model.Model;
import com.daltaro.placeholder.StyleHelper;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.util.Date;

class MessageView extends LinearLayout {
    final MessageAdapter adapter;
    private LinearLayout leftColumn;
    private ImageView leftAvatar;
    private LinearLayout bubbleRow;
    private LinearLayout bubble;
    private TextView leftTime;

    private LinearLayout rightColumn;
    private ImageView rightAvatar;
    private TextView bodyText;
    private TextView rightTime;
    private ImageView mediaThumb;
    private ImageView playIcon;

    public MessageView(MessageAdapter adapter) {
        super(adapter.ctx);
        this.adapter = adapter;

        setPadding(Styles.itemPadding, Styles.itemPadding, Styles.itemPadding, Styles.bubblePadding);

        // This single params object, with weight 1, is shared by both side columns.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        lp.weight = 1;
        leftColumn = new LinearLayout(adapter.ctx);
        leftColumn.setOrientation(VERTICAL);
        leftColumn.setLayoutParams(lp);

        // The left column is added first; the bubble row and right column are appended at the end
        // of the constructor, giving the order column, bubble, column.
        addView(leftColumn);

        rightColumn = new LinearLayout(adapter.ctx);
        rightColumn.setOrientation(VERTICAL);
        rightColumn.setLayoutParams(lp);

        leftAvatar = adapter.tools.newImage();
        leftColumn.addView(leftAvatar, new LinearLayout.LayoutParams(MessageAdapter.thumbSize, MessageAdapter.thumbSize));
        ((LinearLayout.LayoutParams)leftAvatar.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        rightAvatar = adapter.tools.newImage();
        rightColumn.addView(rightAvatar, new LinearLayout.LayoutParams(MessageAdapter.thumbSize, MessageAdapter.thumbSize));
        ((LinearLayout.LayoutParams)rightAvatar.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        bubbleRow = new LinearLayout(adapter.ctx);
        bubble = new LinearLayout(adapter.ctx);
        bubble.setOrientation(VERTICAL);
        bubble.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        lp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        lp.weight = 6;
        bubbleRow.setLayoutParams(lp);
        bubbleRow.setOrientation(VERTICAL);

        // The body text starts empty; bind fills it in.
        bodyText = Styles.createTextView(null, Styles.messageStyle, Color.BLACK, adapter.tools);
        bubble.addView(bodyText, Tools.frameParam(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP));

        leftTime = Styles.createTextView(null, Styles.timestampStyle, Styles.timeTextColor, adapter.tools);
        // Puts the clock drawable before the time text, spaced by the drawable padding.
        leftTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock, 0, 0, 0);
        leftTime.setCompoundDrawablePadding(Styles.drawablePadding);
        leftTime.setPadding(0, Styles.timeTopPadding, 0, 0);
        leftColumn.addView(leftTime, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        ((LinearLayout.LayoutParams)leftTime.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        rightTime = Styles.createTextView(null, Styles.timestampStyle, Styles.timeTextColor, adapter.tools);
        rightTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock, 0, 0, 0);
        rightTime.setCompoundDrawablePadding(Styles.drawablePadding);
        rightTime.setPadding(0, Styles.timeTopPadding, 0, 0);
        rightColumn.addView(rightTime, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        ((LinearLayout.LayoutParams)rightTime.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        mediaThumb = adapter.tools.newImage();
        // Adjusting view bounds lets the thumbnail's height follow the image's aspect ratio.
        mediaThumb.setAdjustViewBounds(true);
        playIcon = adapter.tools.newImage(StyleHelper.getPlayVideoIconId());

        // The RelativeLayout centres the play icon over the thumbnail, so a video preview shows
        // the icon on top.
        RelativeLayout rl = new RelativeLayout(adapter.ctx);
        rl.addView(mediaThumb, Tools.relativeParam(MATCH_PARENT, WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT, null));
        rl.addView(playIcon, Tools.relativeParam(WRAP_CONTENT, WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT, null));
        mediaThumb.setVisibility(View.VISIBLE);
        bubble.addView(rl, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        // These are the weights in effect: 1 for each side column and 5 here. A 700-pixel row
        // therefore gives the bubble row about 500 pixels and each column about 100, before
        // padding.
        lp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        lp.weight = 5;
        bubbleRow.setLayoutParams(lp);
        bubbleRow.addView(bubble);
        addView(bubbleRow);
        addView(rightColumn);
    }

    /**
     * Opens the profile of the conversation's other participant, taken from the adapter's Message
     * rather than the bound row's message. As a result, every incoming row links to the same user.
     * bind calls this only on the incoming branch.
     */
    private void bindAvatarClick() {
        leftAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the view's context to be an Activity.
                VictoriousHelper.showUserFragment(((Activity) getContext()).getFragmentManager(),
                        adapter.message.getOtherInterlocutorUser());
            }
        });
    }

    private void bindMedia(final Message m) {
        // With no thumbnail URL, both the thumbnail and the play icon are hidden and no click
        // listener is set.
        if (Utils.isEmpty(m.getThumbnailUrl())) {
            mediaThumb.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            return;
        }

        // The play icon shows only for video and is hidden for image. Any other media type keeps
        // whatever visibility the recycled view last had.
        if (m.getMediaType() == MediaType.image) {
            playIcon.setVisibility(View.GONE);
        }
        else if (m.getMediaType() == MediaType.video) {
            playIcon.setVisibility(View.VISIBLE);
        }
        // A URL starting with '/' is treated as a local path and set directly as a URI; anything
        // else goes through the image loader. Calling charAt(0) cannot fail here because the empty
        // case returned above.
        if (m.getThumbnailUrl().charAt(0)=='/')
            mediaThumb.setImageURI(Uri.parse(m.getThumbnailUrl()));
        else
            ImageLoader.getInstance().displayImage(m.getThumbnailUrl(), mediaThumb);
        mediaThumb.setVisibility(View.VISIBLE);
        // The listener captures this message and is replaced on each bind, so it opens the media
        // of the message currently bound.
        mediaThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaFragment.show(((Activity)adapter.ctx).getFragmentManager(), m);
            }
        });
    }


    public void bind(Message message) {
        // for my messages show my avatar and put the bubble on the right
        Drawable bg;
        long posted;
        // Compares the current user's id with the sender id, and the result decides every
        // side-dependent choice below.
        boolean mine = Utils.equals(Model.getInstance().getUser().getId(), message.getSenderUserId());
        Date postedAt = message.getPostedAt();
        // A missing posted date becomes 0, which the time label shows as an ellipsis instead of a
        // relative time.
        posted = postedAt == null ? 0 : postedAt.getTime();

        // The unused side is set INVISIBLE rather than GONE, so both columns keep their width and
        // the bubble occupies the same space whichever side it is on.
        if (mine) {
            rightAvatar.setVisibility(View.VISIBLE);
            leftAvatar.setVisibility(View.INVISIBLE);
            rightTime.setVisibility(View.VISIBLE);
            leftTime.setVisibility(View.INVISIBLE);

            // For the current user's own messages, the avatar comes from the current user's
            // profile rather than from the message.
            Styles.loadImage(rightAvatar, Model.getInstance().getUser().getProfileImage(), MessageAdapter.thumbSize);

            bodyText.setPadding(Styles.bubblePadding, Styles.bubblePadding, Styles.bubblePadding, Styles.bubblePadding);
            rightTime.setText(posted <=0 ? "…" : VictoriousHelper.formatTimeAgo(posted));
            leftTime.setText(null);

            ((LinearLayout.LayoutParams)bubble.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
            ((LinearLayout.LayoutParams)bodyText.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;

            // The right bubble uses its drawable untinted, while the left bubble is tinted with
            // the accent colour.
            bubble.setBackgroundResource(R.drawable.chat_bubble_right);
            bindMedia(message);
        } else {
            rightAvatar.setVisibility(View.INVISIBLE);
            leftAvatar.setVisibility(View.VISIBLE);
            rightTime.setVisibility(View.INVISIBLE);
            leftTime.setVisibility(View.VISIBLE);

            // When the message has no sender user, null is passed as the image to load.
            Styles.loadImage(leftAvatar, message.getSenderUser() == null ? null : message.getSenderUser().getProfileImage(), MessageAdapter.thumbSize);

            bodyText.setPadding(Styles.bubblePadding, Styles.bubblePadding, Styles.bubblePadding, Styles.bubblePadding);
            rightTime.setText(null);
            leftTime.setText(posted <=0 ? "…" : VictoriousHelper.formatTimeAgo(posted));

            ((LinearLayout.LayoutParams)bubble.getLayoutParams()).gravity = Gravity.LEFT | Gravity.TOP;
            ((LinearLayout.LayoutParams)bodyText.getLayoutParams()).gravity = Gravity.LEFT | Gravity.TOP;

            // The left bubble drawable is multiplied with the accent colour before it is set as
            // the background.
            bg = Resource.getImage(R.drawable.chat_bubble_left);
            bg.setColorFilter(Styles.accentColor, PorterDuff.Mode.MULTIPLY);
            bubble.setBackground(bg);
            bindMedia(message);
            bindAvatarClick();
        }
        // The text and links are set after the branch, so they apply to both sides. linkify runs
        // after setText so that it works on the new text.
        bodyText.setText(message.getText());
        VictoriousHelper.linkify(bodyText);
    }

}
