/*
 * Shows one sequence as a grid tile: a centre-cropped preview image, with the sequence name in a
 * coloured label box centred over it. The tile's size is fixed in the constructor from the screen
 * width, and bind only swaps the image and the text.
 */
package com.daltaro.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.model.Sequence;
import com.evlalio.android.Tools;

class SequenceGridCell extends FrameLayout {
    private final ImageView preview;
    final SequenceGridAdapter adapter;
    private final TextView nameText;

    public SequenceGridCell(SequenceGridAdapter owner) {
        super(owner.ctx);
        adapter = owner;

        preview = new ImageView(owner.ctx);
        setForegroundGravity(Gravity.CENTER);
        owner.tools.stamp(preview, R.id.image);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The preview's height is half of tools.width(), so a width of 1080 gives a tile 540
        // pixels tall. The name box below is given the same half width.
        addView(preview, Tools.frameParam(ViewGroup.LayoutParams.MATCH_PARENT,
                owner.tools.width()/2, Gravity.FILL));

        nameText = Styles.createTextView(null, Styles.captionStyle, Color.BLACK, owner.tools);
        nameText.setPadding(Styles.horizontalTextPadding, Styles.textPadding, Styles.horizontalTextPadding, Styles.textPadding);
        nameText.setBackgroundColor(Styles.labelBackgroundColor);
        // The name is capped at two lines and ends in an ellipsis when it is longer.
        nameText.setMaxLines(2);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameText, Tools.frameParam(owner.tools.width()/2, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void bind(Sequence sequence) {
        ImageLoader.getInstance().displayImage(sequence.getPreviewImage(), preview);
        nameText.setText(sequence.getName());
    }
}
