/*
 * RecyclerView adapter for a sequence's showcase strip: one content card for each child sequence,
 * plus a see-all footer when hasMore is set, with one click listener shared by the cards and the
 * footer. Each view's tag carries the Sequence the listener should act on.
 */
package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.model.Sequence;

class ShowcaseAdapter extends SequenceItemsAdapter
{
    View.OnClickListener clickListener;

    ShowcaseAdapter(Sequence sequence, View.OnClickListener clickListener)
    {
        super(sequence);
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 1 is the see-all footer and type 0 a content card.
        return hasMore && isFooterPosition(position) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 1)
        {
            viewHolder = createSeeAllViewHolder(parent);
            viewHolder.itemView.setOnClickListener(clickListener);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.showcase_content_item, parent, false);
            view.setOnClickListener(clickListener);
            viewHolder = new ShowcaseViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof SeeAllViewHolder)
        {
            // The footer is tagged with the parent sequence, while each card carries its own item.
            holder.itemView.setTag(sequence);
        }
        else
        {
            ShowcaseViewHolder castedHolder = (ShowcaseViewHolder) holder;
            Sequence sequence = items.get(position);
            castedHolder.itemView.setTag(sequence);
            castedHolder.bind(sequence);
        }

        // At the footer position the right padding is set equal to the left padding.
        if (isFooterPosition(position))
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingLeft(), holder.itemView.getPaddingBottom());
    }
}
