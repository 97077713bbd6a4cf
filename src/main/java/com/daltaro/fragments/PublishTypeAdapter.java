/*
 * Builds list rows for publish types held as JSON objects, showing each object's "name"
 * upper-cased in the shared item font. The row at the owning PublishFragment's selectedTypeIndex
 * gets the highlight colour and every other row is reset to transparent, so a recycled row never
 * keeps a stale highlight.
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

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class PublishTypeAdapter
  extends ArrayAdapter<JSONObject>
{
  final PublishFragment fragment;
  ArrayList<JSONObject> items;
  
  public PublishTypeAdapter(PublishFragment fragment, Context context, ArrayList<JSONObject> resource)
  {
    super(context, R.layout.content_publish_type_item, resource);
    this.fragment = fragment;
    this.items = resource;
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
    try
    {
      // Upper-casing uses the device's default locale, so the text can differ between locales,
      // such as Turkish mapping "i" to a dotted capital.
      ducTextView.setText(this.items.get(position).getString("name").toUpperCase(Locale.getDefault()));
    }
    catch (JSONException e)
    {
      // A missing "name" key leaves the row blank instead of failing the whole list.
      ducTextView.setText("");
    }
    ducTextView.setTextColor(Color.WHITE);
    ducTextView.setTypeface(Styles.itemFont.getTypeface());
    this.fragment.tools.setTextSize(ducTextView, Styles.itemFont.getFontSize());
    if (this.fragment.selectedTypeIndex == position) {
      convertView.setBackgroundColor(Styles.highlightColor);
    } else {
      convertView.setBackgroundColor(Color.TRANSPARENT);
    }
    return convertView;
  }
}
