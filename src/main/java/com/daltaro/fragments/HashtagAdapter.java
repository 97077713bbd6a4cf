/*
 * Draws each row of the hashtag picker as the tag with a leading '#', in white on a dark
 * background, then lets the owning fragment set the check mark and circle from its hashtagChecked
 * array. That array must therefore cover every position in the list.
 */
package com.daltaro.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Hashtag;

import java.util.ArrayList;

class HashtagAdapter extends ArrayAdapter<Hashtag>
{
	ArrayList<Hashtag> hashtags;
	final PublishTextOnlyFragment owner;

	public HashtagAdapter(PublishTextOnlyFragment owner, Context context, ArrayList<Hashtag> hashtags)
	{
		super(context, R.layout.fragment_publish_textonly_hashtag_item, hashtags);
		this.owner = owner;
		this.hashtags = hashtags;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fragment_publish_textonly_hashtag_item, null);
		}

		TextView text = (TextView) convertView.findViewById(R.id.fragment_publish_textonly_hashtag_item_text);
		text.setText("#" + hashtags.get(position).getTag());
		text.setTextColor(Color.WHITE);
		text.setTypeface(Styles.textFont.getTypeface());
		owner.tools.setTextSize(text, Styles.textFont.getFontSize());
		convertView.setBackgroundColor(0xFF333333);

		// Runs on every call, since a recycled row may still show another tag's check state.
		owner.updateHashtagItem(convertView, position);
		return convertView;
	}
}
