/*
 * Base for adapters that list a sequence's stream items, followed by one see-all cell when the
 * sequence reports more children than were loaded. Subclasses choose the view types and do the
 * binding, using isFooterPosition and createSeeAllViewHolder.
 */
package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.model.Sequence;

import java.util.Collections;
import java.util.List;

/**
 * Adapter used to populate a single Sequence's children in RecyclerViews
 */
abstract class SequenceItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Sequence sequence;
    protected List<Sequence> items;
    protected boolean hasMore;

    /**
     * Create a SequenceItemsAdapter with the given {@link Sequence}.
     *
     * @param sequence A sequences who's sequences will populate this adapter
     */
    SequenceItemsAdapter(final Sequence sequence) {
        this.sequence = sequence;
        // Null stream items become an empty list, so the size checks below stay valid.
        if (sequence.getStreamItems() == null) {
            this.items = Collections.emptyList();
        } else {
            this.items = sequence.getStreamItems();
        }
        // Example: 3 loaded items and a count of 10 set hasMore, giving 4 positions with the
        // see-all cell at position 3. 3 items and a count of 3 give 3 positions.
        hasMore = items.size() < sequence.getCount();
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasMore ? 1 : 0);
    }

    protected RecyclerView.ViewHolder createSeeAllViewHolder(final ViewGroup parent) {
        final View seeAllView = LayoutInflater.from(parent.getContext()).inflate(R.layout.showcase_channel_seeall, parent, false);
        return new SeeAllViewHolder(seeAllView);
    }

    protected boolean isFooterPosition(final int position) {
        // With more to load, the footer is the see-all slot; otherwise it is the last real item.
        // An empty list without more gives -1, which matches no position.
        return hasMore ? position >= items.size() : position == items.size() - 1;
    }


}
