/*
 * Builds list rows that each show a font's label drawn in that font, with the row at the owning
 * PublishFragment's selectedFontIndex highlighted. labels and fonts are parallel arrays: row i
 * takes its text from labels[i] and its typeface from fonts[i], while colour and size come from
 * Styles and the fragment's tools.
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
import com.daltaro.model.Font;

class FontAdapter
  extends ArrayAdapter<String>
{
  final PublishFragment fragment;
  String[] labels;
  Font[] fonts;
  
  public FontAdapter(PublishFragment fragment, Context context, String[] resource, Font[] fonts)
  {
    // The row count comes from the labels array, so fonts needs at least that many entries or
    // getView throws for the later rows.
    super(context, R.layout.content_publish_type_item, resource);
    this.fragment = fragment;
    this.labels = resource;
    this.fonts = fonts;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      LayoutInflater vi = (LayoutInflater)getContext().getSystemService("layout_inflater");
      
      convertView = vi.inflate(R.layout.content_publish_type_item, null);
    }
    TextView ducTextView = (TextView)convertView.findViewById(R.id.content_publish_type_item_textview);
    ducTextView.setText(this.labels[position]);
    ducTextView.setTextColor(Color.WHITE);
    ducTextView.setTypeface(this.fonts[position].getTypeface());
    this.fragment.tools.setTextSize(ducTextView, Styles.itemFont.getFontSize());
    if (this.fragment.selectedFontIndex == position) {
      convertView.setBackgroundColor(Styles.highlightColor);
    } else {
      convertView.setBackgroundColor(Color.TRANSPARENT);
    }
    return convertView;
  }
}
