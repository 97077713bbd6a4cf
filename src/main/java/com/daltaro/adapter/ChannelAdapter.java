/*
 * Backs a list of channels in a RecyclerView, one row per Sequence, each row holding its own
 * nested list of that sequence's children. onCreateViewHolder inflates a channel row into a
 * ChannelViewHolder. onBindViewHolder fills the row's title, tags the row with its sequence and
 * gives the nested list a fresh child adapter chosen by the sequence's stream content type. The
 * same click listener is passed to every child adapter.
 */
package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Sequence;

import java.util.Collections;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Sequence> sequences;

    private View.OnClickListener clickListener;

    public ChannelAdapter(final List<Sequence> sequences, final View.OnClickListener clickListener) {
        // A null list is replaced by an immutable empty list, so getItemCount and onBindViewHolder
        // need no null check; a non-null list is kept by reference.
        this.sequences = sequences == null ? Collections.<Sequence>emptyList() : sequences;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return sequences.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.showcase_channel_sos_item, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ChannelViewHolder channelHolder = (ChannelViewHolder) viewHolder;
        final Sequence sequence = sequences.get(position);

        channelHolder.titleView.setText(sequence.getName());
        Styles.applyFont(channelHolder.titleView, Styles.channelTitleStyle);

        // The row's tag carries the bound sequence, so code holding only the view can find which
        // channel it shows.
        channelHolder.itemView.setTag(sequence);
        // A stream-typed sequence gets a StreamItemAdapter; content and any other type fall
        // through to ShowcaseAdapter. A new adapter is built on every bind, so a recycled row does
        // not keep the previous channel's items.
        switch (sequence.getStreamContentType()) {
            case stream:
                final StreamItemAdapter streamAdapter = new StreamItemAdapter(sequence, clickListener);
                channelHolder.recyclerView.setAdapter(streamAdapter);
                break;
            case content:
            default:
                final ShowcaseAdapter showcaseAdapter = new ShowcaseAdapter(sequence, clickListener);
                channelHolder.recyclerView.setAdapter(showcaseAdapter);
        }

        // Only the last row is changed: its bottom padding is set equal to its top padding, and
        // the other sides stay as they are.
        if (position == sequences.size() - 1) {
            channelHolder.itemView.setPadding(channelHolder.itemView.getPaddingLeft(),
                    channelHolder.itemView.getPaddingTop(),
                    channelHolder.itemView.getPaddingRight(),
                    channelHolder.itemView.getPaddingTop());
        }
    }


}
