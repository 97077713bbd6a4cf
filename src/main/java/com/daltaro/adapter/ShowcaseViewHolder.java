/*
 * Holds the preview image, title and centre icon of one showcase card and fills them from a
 * Sequence.
 */
package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.model.Sequence;

class ShowcaseViewHolder extends RecyclerView.ViewHolder
{
    ImageView previewView;
    TextView nameView;
    ImageView iconView;

    ShowcaseViewHolder(View itemView)
    {
        super(itemView);
        this.previewView = (ImageView) itemView.findViewById(R.id.preview);
        this.nameView = (TextView) itemView.findViewById(R.id.name);
        // The font is applied once here rather than on every bind.
        Styles.applyFont(nameView, Styles.titleFont);
        this.iconView = (ImageView) itemView.findViewById(R.id.center_icon);
    }

    void bind(Sequence sequence)
    {
        // Uses the preview's data URL, falling back to getPreviewImage when the preview or its
        // data is null.
        String previewUrl = sequence.getPreview() != null && sequence.getPreview().getData() != null
                ? sequence.getPreview().getData() : sequence.getPreviewImage();

        ImageLoader.getInstance().displayImage(previewUrl, previewView);
        nameView.setText(sequence.getName());

        // Video and poll sequences get their own icon; any other type hides it, which also clears
        // an icon left on a recycled holder.
        if (sequence.getCategoryType() == Sequence.Type.VIDEO)
        {
            iconView.setImageResource(R.drawable.show_case_channels_play_icon);
            iconView.setVisibility(View.VISIBLE);
        }
        else if (sequence.getCategoryType() == Sequence.Type.POLL)
        {
            iconView.setImageResource(R.drawable.showcase_channels_poll_icon);
            iconView.setVisibility(View.VISIBLE);
        }
        else
        {
            iconView.setVisibility(View.GONE);
        }
    }
}
