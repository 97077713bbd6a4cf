/*
 * Shows one sequence as a vertical list cell: a square preview at the adapter's cell size, a
 * two-line name and a one-line item or stream count. The views are built once, and bind swaps in
 * the image, the name and the formatted count.
 */
package com.daltaro.adapter;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.model.Sequence;
import com.daltaro.model.StreamContentType;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

class SequenceListItem extends LinearLayout {

    private final ImageView preview;
    final SequenceCellAdapter adapter;
    private final TextView nameText;
    private final TextView countText;

    public SequenceListItem(SequenceCellAdapter owner) {
        super(owner.ctx);
        adapter = owner;
        // This one wrap-content params object is shared by both text views.
        LayoutParams lp = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        preview = new ImageView(owner.ctx);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.FILL_VERTICAL);

        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(preview, Tools.linearParam(adapter.cellSize, adapter.cellSize));
        nameText = Styles.createTextView(null, Styles.titleStyle, Color.BLACK, owner.tools);
        // Setting both the minimum and maximum to two lines keeps every cell the same height,
        // whether the name is short or long.
        nameText.setMinLines(2);
        nameText.setMaxLines(2);
        addView(nameText, lp);
        countText = Styles.createTextView(null, Styles.subtitleStyle, Color.BLACK, owner.tools);
        countText.setSingleLine();
        addView(countText, lp);
    }

    public void bind(Sequence sequence) {
        ImageLoader.getInstance().displayImage(sequence.getPreviewImage(), preview);

        nameText.setText(sequence.getName());

        // The stream wording is chosen only for stream content; any other type, including null,
        // gets the items wording. The count is then passed together with the chosen string id.
        int format = sequence.getStreamContentType() == StreamContentType.stream ?
                R.string.x_streams : R.string.x_items;
        int count = sequence.getCount();
        countText.setText(Resource.getString(format, count));
    }

}
