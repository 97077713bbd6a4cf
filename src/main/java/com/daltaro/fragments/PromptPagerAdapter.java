/*
 * Supplies a ViewPager with one styled TextView page per prompt string. Each page is inflated,
 * given its text, color and optional font, added to the container and returned as its own key, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.daltaro.fragments;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Font;

import java.util.ArrayList;
import java.util.List;

class PromptPagerAdapter extends PagerAdapter
{
    /**
     * The constructor replaces this with the list it is given, kept as passed rather than copied;
     * its size sets the page count.
     */
    List<String> prompts = new ArrayList<String>();
    int textColor;
    Font font;

    PromptPagerAdapter(List <String> prompts, int textColor, Font font)
    {
        this.prompts = prompts;
        this.textColor = textColor;
        this.font = font;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        TextView layout = (TextView) inflater.inflate(R.layout.modreg_landing_interstitial, container, false);

        String promptText = prompts.get(position);
        layout.setText(promptText);
        applyStyle(layout);

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public int getCount()
    {
        return prompts.size();
    }

    private void applyStyle(TextView textView)
    {
        textView.setTextColor(textColor);

        // A null font leaves the typeface from the inflated layout.
        if(font != null)
        {
            Styles.applyFont(textView, font);
        }
    }
}
