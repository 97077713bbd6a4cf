/*
 * Adds one marquee row above the channel rows of ChannelAdapter. Position 0 is the marquee, and
 * every later position maps to the sequence one index lower, so the item count grows by one.
 */
package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.model.Sequence;
import com.daltaro.model.Stream;
import com.daltaro.view.BaseMarqueeView;

import java.util.List;

public class MarqueeChannelAdapter extends ChannelAdapter {
    private Stream stream;

    public MarqueeChannelAdapter(final List<Sequence> sequences, final Stream stream, final View.OnClickListener clickListener) {
        super(sequences, clickListener);
        this.stream = stream;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        // View type 0 marks the marquee and 1 marks every channel row; onCreateViewHolder switches
        // on these values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                // The marquee view comes from NavigationConfig for the current stream and is
                // wrapped in a MarqueeViewHolder.
                final BaseMarqueeView marquee = NavigationConfig.createMarquee(parent.getContext(), stream);
                holder = new MarqueeViewHolder(marquee);
                break;
            default:
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MarqueeViewHolder) {
            ((MarqueeViewHolder) holder).marqueeView.setMarqueeStream(stream);
        } else {
            // The shift by one skips the marquee: adapter position 1 binds sequences[0].
            // ChannelAdapter's last-row check then compares the shifted index with the list size,
            // so it still matches the final channel.
            super.onBindViewHolder(holder, position - 1);
        }
    }

    /**
     * Only replaces the field; the marquee shows the new stream when its row is next bound.
     */
    public void setStream(Stream stream) {
        this.stream = stream;
    }
}
