package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;

/**
 * ViewHolder used to bind data to an RecyclerView item used to display
 * the Stream "see all" details
 */
public class SeeAllViewHolder extends RecyclerView.ViewHolder {
    /**
     * Styles only the name label; the holder binds no data itself.
     */
    public SeeAllViewHolder(final View view) {
        super(view);
        Styles.applyFont((TextView) (view.findViewById(R.id.name)), Styles.nameStyle);
    }
}
