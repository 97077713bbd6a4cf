/*
 * Builds one message row in code as a RelativeLayout: an avatar at the top left, an open arrow
 * centred on the right, the time with a clock icon beside the arrow, the name between the avatar
 * and the time, and up to two lines of body below the name. The constructor creates the views
 * once, and bind fills them from a Message, so a recycled row only needs bind.
 */
package com.daltaro.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.model.Message;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.util.Date;

class MessageItemView extends RelativeLayout {
    final MessageListAdapter adapter;

    private ImageView avatarView;
    private TextView bodyView;
    private TextView nameView;
    private TextView timeView;

    public MessageItemView(MessageListAdapter adapter) {
        super(adapter.ctx);
        this.adapter = adapter;

        // Bottom padding is 0, so the body's bottom margin sets the row's lower spacing.
        setPadding(Styles.horizontalPadding, Styles.verticalPadding, Styles.horizontalPadding, 0);
        avatarView = adapter.tools.newImage();

        LayoutParams params = Tools.relativeParam(MessageListAdapter.avatarSize, MessageListAdapter.avatarSize, ALIGN_PARENT_LEFT, null, ALIGN_PARENT_TOP, null);
        params.setMargins(0, Styles.topSpacing, Styles.avatarSpacing, Styles.innerSpacing);
        addView(avatarView, params);

        // The arrow is created before the time and body views because their LEFT_OF rules refer to
        // it.
        ImageView rightArrow = adapter.tools.newImage(R.drawable.open_arrow);
        params = Tools.relativeRules(ALIGN_PARENT_RIGHT, null, CENTER_VERTICAL, null);
        params.setMargins(Styles.arrowSpacing, 0, 0, 0);
        addView(rightArrow, params);

        timeView = Styles.createTextView(null, Styles.secondaryFont, Styles.secondaryTextColor, adapter.tools);
        addView(timeView, Tools.relativeRules(LEFT_OF, rightArrow, ALIGN_PARENT_TOP, null));
        timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock, 0, 0, 0);
        timeView.setCompoundDrawablePadding(Styles.innerSpacing);
        timeView.setGravity(Gravity.CENTER);

        nameView = Styles.createTextView(null, Styles.primaryFont, Styles.primaryTextColor, adapter.tools);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        params = Tools.relativeRules(RIGHT_OF, avatarView, LEFT_OF, timeView, ALIGN_PARENT_TOP, null);
        params.setMargins(Styles.innerSpacing, 0, Styles.innerSpacing, 0);
        addView(nameView, params);

        bodyView = Styles.createTextView(null, Styles.primaryFont, Color.BLACK, adapter.tools);
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);
        params = Tools.relativeRules(RIGHT_OF, avatarView, LEFT_OF, rightArrow, BELOW, nameView);
        params.setMargins(Styles.innerSpacing, Styles.topSpacing, Styles.innerSpacing, Styles.avatarSpacing);
        addView(bodyView, params);
    }

    public void bind(Message data) {
        Styles.loadImage(avatarView, data.getOtherInterlocutorAvatar(), MessageListAdapter.avatarSize);
        // Shows the sender name, passing the other interlocutor's name as the default.
        nameView.setText(Utils.defaultIfEmpty(data.getSenderName(), data.getOtherInterlocutorName()));
        bodyView.setText(data.getText());
        // Unread messages get the highlight colour; the white branch resets recycled rows.
        setBackgroundColor(data.isRead() ? Color.WHITE : Styles.unreadColor);
        Date postedAt = data.getPostedAt();
        // A missing posted date is passed to formatTimeAgo as 0.
        long t = postedAt == null ? 0 : postedAt.getTime();
        timeView.setText(VictoriousHelper.formatTimeAgo(t));
    }
}
