/*
 * Holds one grid row of two thumbnails and turns taps into listener calls. It treats the tint from
 * GifSearchAdapter.toggleColorFilter as the mark of the selected image.
 */
package com.daltaro.adapter;

import android.view.View;
import android.widget.ImageView;

import com.creator.machinima.R;
import com.daltaro.model.GifImage;

public class GifSearchPairHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView firstView;
    public ImageView secondView;
    public GifImage first;
    public GifImage second;
    private GifSearchListener listener;

    public GifSearchPairHolder(View itemView, GifSearchListener listener) {
        super(itemView);
        this.firstView = (ImageView) itemView.findViewById(R.id.image_a);
        this.secondView = (ImageView) itemView.findViewById(R.id.image_b);

        this.firstView.setOnClickListener(this);
        this.secondView.setOnClickListener(this);
        this.listener = listener;
    }

    /**
     * Every tap first closes any preview. Only an untinted image is then reported and tinted;
     * tapping a tinted one only closes the preview. Example: adapter position 3 reports slot 4 for
     * the first image and slot 5 for the second.
     */
    @Override
    public void onClick(View v) {
        this.listener.onPreviewClosed();

        // two images per row, row 0 is the header
        int position = ((getAdapterPosition() - 1) * 2);
        if (v == this.firstView && this.firstView.getColorFilter() == null) {
            this.listener.onImageInserted(position, this.first);
            GifSearchAdapter.toggleColorFilter(this.firstView);
        } else if (v == this.secondView && this.secondView.getColorFilter() == null) {
            this.listener.onImageInserted(position + 1, this.second);
            GifSearchAdapter.toggleColorFilter(this.secondView);
        }
    }
}
