/*
 * Holds one stream item cell's preview image, name and child count, styling them once at creation;
 * bindSequence fills them from a child sequence.
 */
package com.daltaro.adapter;

import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.model.Sequence;
import com.evlalio.android.Resource;

class StreamItemViewHolder extends RecyclerView.ViewHolder {
    ImageView previewImage;
    TextView nameView;
    TextView countView;

    StreamItemViewHolder(final View view) {
        super(view);
        previewImage = (ImageView) view.findViewById(R.id.preview);

        nameView = (TextView) view.findViewById(R.id.name);
        Styles.applyFont(nameView, Styles.nameStyle);

        countView = (TextView) view.findViewById(R.id.child_count);
        // The stream_item view's background must be a LayerDrawable; its layers are inset once
        // here in the constructor, not on each bind.
        StreamItemAdapter.setLayerInsets((LayerDrawable) view.findViewById(R.id.stream_item).getBackground());
        Styles.applyFont(countView, Styles.countStyle);
    }

    void bindSequence(final Sequence sequence) {
        // The preview's data string is preferred; when the preview or its data is null,
        // getPreviewImage is used instead.
        final String previewUrl = sequence.getPreview() != null && sequence.getPreview().getData() != null ?
                sequence.getPreview().getData() :
                sequence.getPreviewImage();

        ImageLoader.getInstance().displayImage(previewUrl, previewImage);

        nameView.setText(sequence.getName());

        // The child count is formatted into the x_items string resource.
        countView.setText(Resource.getString(R.string.x_items, sequence.getCount()));
    }

}
