/*
 * One hashtag row made of an accent-colored label, a weight-1 spacer that pushes the check icon to
 * the end, and the icon. bind stores the position that the click and follow listeners read, so
 * each rebind points them at the new row.
 */
package com.daltaro.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaro.Styles;
import com.evlalio.android.Tools;

class HashtagItemView extends LinearLayout {
    final HashtagCheckListAdapter adapter;
    int position;
    private final TextView label;
    private final ImageView checkIcon;

    public HashtagItemView(HashtagCheckListAdapter adapter) {
        super(adapter.ctx);
        this.adapter = adapter;

        setGravity(Gravity.FILL);
        setPadding(Styles.listItemPaddingStart, 0, Styles.listItemPaddingEnd, 0);

        label = Styles.createTextView(null, Styles.labelTextSize, Color.WHITE, adapter.tools);
        label.setBackgroundColor(Styles.accentColor);
        label.setPadding(Styles.labelPaddingX, Styles.labelPaddingY, Styles.labelPaddingX, Styles.labelPaddingY);
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setOnClickListener(new HashtagClickListener(this));
        addView(label);

        // Zero width with weight 1 takes all the space left over between label and icon.
        addView(adapter.tools.newView(), Tools.linearParam(0, LayoutParams.MATCH_PARENT, 1f));

        checkIcon = adapter.tools.newImage(adapter.uncheckedIcon, new HashtagFollowListener(this));
        addView(checkIcon);
    }

    public void bind(String hashtag, int position) {
        this.position = position;
        // The tag keeps the plain hashtag for HashtagClickListener; only the shown text gets the
        // "#" prefix.
        label.setTag(hashtag);
        label.setText("#" + hashtag);
        if (adapter.isSelected(position)) {
            checkIcon.setImageDrawable(adapter.checkedIcon);
        } else {
            checkIcon.setImageDrawable(adapter.uncheckedIcon);
        }
    }
}
