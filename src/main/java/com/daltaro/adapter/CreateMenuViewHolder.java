/*
 * Holds one create-menu row's title, icon and animated container, plus the identifier the adapter
 * writes on every bind. The click listener reads that identifier on tap, so it acts on the item
 * currently bound to this holder.
 */
package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.activities.BaseActivity;

public class CreateMenuViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView iconView;
    LinearLayout container;
    String identifier;

    public CreateMenuViewHolder(View view, BaseActivity baseActivity) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.menu_item_text);
        iconView = (ImageView) view.findViewById(R.id.menu_item_icon);
        container = (LinearLayout) view.findViewById(R.id.container);

        Styles.applyFont(titleView, CreateMenuAdapter.createSheet.getFontHeading1());
        view.setOnClickListener(new MenuItemClickListener(this, baseActivity));
    }
}
