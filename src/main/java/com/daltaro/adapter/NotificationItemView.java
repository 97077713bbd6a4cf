/*
 * Builds one notification row in code with the same arrangement as the message row: an avatar at
 * the top left, an open arrow centred on the right, the time with a clock icon beside the arrow, a
 * single-line subject between the avatar and the time, and a two-line body beneath it. The views
 * are made once in the constructor and bind fills them from a Notification, so recycled rows are
 * only rebound.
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
import com.daltaro.model.Notification;
import com.evlalio.android.Tools;

import java.util.Date;

class NotificationItemView extends RelativeLayout {
    final NotificationListAdapter adapter;

    private ImageView avatarView;
    private TextView bodyView;
    private TextView subjectView;
    private TextView timeView;

    public NotificationItemView(NotificationListAdapter adapter) {
        super(adapter.ctx);
        this.adapter = adapter;

        // Unlike the message row, the bottom padding matches the top.
        setPadding(Styles.horizontalPadding, Styles.verticalPadding, Styles.horizontalPadding, Styles.verticalPadding);
        avatarView = adapter.tools.newImage();

        LayoutParams params = Tools.relativeParam(NotificationListAdapter.avatarSize, NotificationListAdapter.avatarSize, ALIGN_PARENT_LEFT, null, ALIGN_PARENT_TOP, null);
        params.setMargins(0, Styles.topSpacing, Styles.avatarSpacing, Styles.innerSpacing);
        addView(avatarView, params);

        // Created before the time and body views, whose rules place them left of it.
        ImageView rightArrow = adapter.tools.newImage(R.drawable.open_arrow);
        params = Tools.relativeRules(ALIGN_PARENT_RIGHT, null, CENTER_VERTICAL, null);
        params.setMargins(Styles.arrowSpacing, 0, 0, 0);
        addView(rightArrow, params);

        timeView = Styles.createTextView(null, Styles.secondaryFont, Styles.secondaryTextColor, adapter.tools);
        addView(timeView, Tools.relativeRules(LEFT_OF, rightArrow, ALIGN_PARENT_TOP, null));
        timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock, 0, 0, 0);
        timeView.setCompoundDrawablePadding(Styles.innerSpacing);
        timeView.setGravity(Gravity.CENTER);

        subjectView = Styles.createTextView(null, Styles.primaryFont, Styles.primaryTextColor, adapter.tools);
        subjectView.setSingleLine();
        subjectView.setEllipsize(TextUtils.TruncateAt.END);
        // The subject sits between the avatar and the time and ends in an ellipsis when it is too
        // long.
        params = Tools.relativeRules(RIGHT_OF, avatarView, LEFT_OF, timeView, ALIGN_PARENT_TOP, null);
        params.setMargins(Styles.innerSpacing, 0, Styles.innerSpacing, 0);
        addView(subjectView, params);

        bodyView = Styles.createTextView(null, Styles.primaryFont, Color.BLACK, adapter.tools);
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);
        params = Tools.relativeRules(RIGHT_OF, avatarView, LEFT_OF, rightArrow, BELOW, subjectView);
        params.setMargins(Styles.innerSpacing, Styles.topSpacing, Styles.innerSpacing, Styles.avatarSpacing);
        addView(bodyView, params);
    }

    public void bind(Notification data) {
        Styles.loadImage(avatarView, data.getCreatorProfileImageUrl(), NotificationListAdapter.avatarSize);
        subjectView.setText(data.getSubject());
        // Both colours are set so a recycled row never keeps the unread highlight of an earlier
        // item.
        setBackgroundColor(data.isRead() ? Color.WHITE : Styles.unreadColor);
        String body = Styles.formatText(data.getBody());
        bodyView.setText(body);
        Date timestamp = data.getCreatedAt();
        // A missing creation date becomes 0 before formatting.
        long t = timestamp == null ? 0 : timestamp.getTime();
        timeView.setText(VictoriousHelper.formatTimeAgo(t));
    }
}
