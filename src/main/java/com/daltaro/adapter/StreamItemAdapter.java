/*
 * Binds one stream sequence's child items into a channel's nested list, ending with a see-all cell
 * when more exist. Every item and the see-all cell share the click listener passed in from
 * ChannelAdapter. Each cell's tag holds the sequence it stands for.
 */
package com.daltaro.adapter;

import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Sequence;

/**
 * Adapter used to populate a single {@link Sequence}'s stream items in RecyclerViews
 */
class StreamItemAdapter extends SequenceItemsAdapter {
    View.OnClickListener clickListener;

    /**
     * Create a StreamItemAdapter with the given {@link Sequence}.
     *
     * @param sequence A sequences who's sequences will populate this adapter
     */
    StreamItemAdapter(final Sequence sequence, final View.OnClickListener clickListener) {
        super(sequence);
        this.clickListener = clickListener;
    }

    /**
     * Insets each layer of a LayerDrawable by steps of Styles.layerInset. With 3 layers and inset
     * L, layer 0 gets 2L on the left and right and none at the bottom. Layer 1 gets L on the left,
     * right and bottom. Layer 2 gets none at the sides and 2L at the bottom. The top is never
     * inset.
     */
    public static void setLayerInsets(final LayerDrawable drawable) {
        final int numberOfLayers = drawable.getNumberOfLayers();
        for (int i = 0; i < numberOfLayers; i++) {
            drawable.setLayerInset(i,
                    (numberOfLayers - 1 - i) * Styles.layerInset,
                    0,
                    (numberOfLayers - 1 - i) * Styles.layerInset,
                    (i) * Styles.layerInset);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Type 1 is the see-all cell and exists only when hasMore is set. Without it, the last
        // item counts as a footer position but is still type 0.
        return hasMore && isFooterPosition(position) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            viewHolder = createSeeAllViewHolder(parent);
            // Clicks on the see-all cell reach the same listener as clicks on items.
            viewHolder.itemView.setOnClickListener(clickListener);
        } else {
            final View streamItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.showcase_channel_stream_item, parent, false);
            streamItemView.setOnClickListener(clickListener);
            viewHolder = new StreamItemViewHolder(streamItemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SeeAllViewHolder) {
            // The see-all cell's tag is the whole parent sequence, while item cells carry their
            // own child sequence.
            holder.itemView.setTag(sequence);
        } else {
            final StreamItemViewHolder viewHolder = (StreamItemViewHolder) holder;
            // This local shadows the field: it is the child at this position, not the parent.
            final Sequence sequence = items.get(position);
            viewHolder.itemView.setTag(sequence);
            viewHolder.bindSequence(sequence);
        }
        // The footer cell, whether see-all or last item, gets its right padding set to its left
        // padding.
        if (isFooterPosition(position)) {
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingLeft(), holder.itemView.getPaddingBottom());
        }
    }


}
