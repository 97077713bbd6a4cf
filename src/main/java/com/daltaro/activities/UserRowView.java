/*
 * One row of the mention suggestion list: a vertical layout holding a horizontal row of avatar and
 * name label, above a thin divider. UserListAdapter.getView fills avatar and nameLabel after
 * construction. Until then the avatar is loaded with a null URL and the name is empty.
 */
package com.daltaro.activities;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaro.Styles;

class UserRowView extends LinearLayout {
    final UserListAdapter owner;
    ImageView avatar;
    TextView nameLabel;

    UserRowView(UserListAdapter owner) {
        super(owner.page);
        this.owner = owner;

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Default horizontal orientation puts the avatar and name side by side.
        LinearLayout row = new LinearLayout(owner.page);
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);

        avatar = owner.page.tools.newImage();
        // The avatar height is fixed at avatarSize, with padding above and below.
        avatar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Styles.avatarSize));
        avatar.setPadding(0, Styles.avatarPadding, 0, Styles.avatarPadding);
        Styles.loadImage(avatar, null, Styles.avatarSize);
        row.addView(avatar);

        // Zero width with weight 1 gives the name label the rest of the row.
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.f);
        nameLabel = Styles.createTextView("", Styles.listFont, Color.BLACK, owner.page.tools);
        nameLabel.setPadding(Styles.labelIndent, 0, 0, 0);
        nameLabel.setLayoutParams(lp);
        nameLabel.setGravity(Gravity.FILL);
        row.addView(nameLabel);

        LinearLayout cellBorder = new LinearLayout(owner.page);
        cellBorder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Styles.thinDividerSize));
        cellBorder.setBackgroundColor(Styles.dividerColor);
        // The row goes first and the divider below it, since this outer layout is vertical.
        addView(row);
        addView(cellBorder);
    }
}
