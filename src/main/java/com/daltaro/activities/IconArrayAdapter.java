/*
 * Array adapter for LabeledOption rows using the platform's select_dialog_item layout. The row
 * text comes from each option's toString label, and a black-outlined colored icon is set to the
 * left of the text.
 */
package com.daltaro.activities;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltaro.Styles;

class IconArrayAdapter extends ArrayAdapter<LabeledOption> {
    final ContentPage page;
    private final LabeledOption[] items;

    public IconArrayAdapter(ContentPage page, LabeledOption[] items) {
        // text1 tells ArrayAdapter which TextView receives each item's toString.
        super(page, android.R.layout.select_dialog_item, android.R.id.text1, items);
        this.page = page;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // The items array is the same one given to super, so position indexes both alike.
        textView.setCompoundDrawablesWithIntrinsicBounds(Styles.coloredDrawable(items[position].color, Color.BLACK), null, null, null);
        textView.setCompoundDrawablePadding(Styles.iconPadding);
        return view;
    }
}
