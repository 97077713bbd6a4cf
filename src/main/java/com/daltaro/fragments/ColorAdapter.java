/*
 * Draws each row of the color picker list: the option's name in upper case, a swatch filled with
 * its color or with white for the no-color option, and a row background that is the accent color
 * only for the row whose position equals the owning fragment's colorIndex. Text font and size come
 * from the shared styles through the owner's tools, so the owner must have created tools before
 * any row is drawn.
 */
package com.daltaro.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;

import java.util.ArrayList;
import java.util.Locale;

class ColorAdapter extends ArrayAdapter<ColorOption>
{
	ArrayList<ColorOption> items;
	final PublishTextOnlyFragment owner;

	public ColorAdapter(PublishTextOnlyFragment owner, Context context, ArrayList<ColorOption> items)
	{
		super(context, R.layout.fragment_publish_textonly_color_item, items);
		this.owner = owner;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as it is and only a missing row is inflated, so every visual
		// property below must be set on each call.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fragment_publish_textonly_color_item, null);
		}

		TextView text = (TextView) convertView.findViewById(R.id.fragment_publish_textonly_color_item_text);
		ImageView image = (ImageView) convertView.findViewById(R.id.fragment_publish_textonly_color_item_image);

		text.setText(items.get(position).getName().toUpperCase(Locale.getDefault()));
		if (items.get(position).getColor() != null)
		{
			image.setBackgroundColor((int) items.get(position).getColor());
		}
		else
		{
			image.setBackgroundColor(Color.WHITE);
		}

		text.setTextColor(Color.WHITE);
		text.setTypeface(Styles.textFont.getTypeface());
		owner.tools.setTextSize(text, Styles.textFont.getFontSize());

		if (owner.colorIndex == position)
		{
			convertView.setBackgroundColor(Styles.accentColor);
		}
		else
		{
			convertView.setBackgroundColor(0xFF333333);
		}

		return convertView;

	}
}
