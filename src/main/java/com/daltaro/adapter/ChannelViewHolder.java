/*
 * Holds one channel row's views. It looks up the title and the nested RecyclerView once, styles
 * the title with the header font, and gives the nested list a horizontal, non-reversed
 * LinearLayoutManager so child items scroll sideways.
 */
package com.daltaro.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;

public class ChannelViewHolder extends RecyclerView.ViewHolder {
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    TextView titleView;

    public ChannelViewHolder(final View view) {
        super(view);

        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        titleView = (TextView) view.findViewById(R.id.title);
        // ChannelAdapter applies channelTitleStyle to this view on every bind, after this
        // constructor has run.
        Styles.applyFont(titleView, Styles.headerTitleStyle);
    }
}
