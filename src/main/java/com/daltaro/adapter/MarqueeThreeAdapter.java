/*
 * Builds each marquee page from the marquee_three_item layout and lets the base pager adapter fill
 * the inner sequence container. It shows the entry label as a headline, or hides the headline when
 * the label is empty, and tags the page with its position.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Sequence;
import com.evlalio.util.Utils;

import java.util.List;

public class MarqueeThreeAdapter extends SequencePagerAdapter
{
    public MarqueeThreeAdapter(Context ctx, List<Sequence> sequences)
    {
        super(ctx, sequences);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View rootView = inflater.inflate(R.layout.marquee_three_item, container, false);
        super.instantiateItem((ViewGroup)rootView.findViewById(R.id.base_sequence_view_container), position);

        Sequence sequence = getSequence(position);

        // Visibility is set in both branches so the headline always matches this sequence.
        if (!Utils.isEmpty(sequence.getEntryLabel()))
        {
            rootView.findViewById(R.id.headline).setVisibility(View.VISIBLE);
            showHeadline(rootView, sequence);
        }
        else
            rootView.findViewById(R.id.headline).setVisibility(View.GONE);


        container.addView(rootView);
        // Tags the page view with its position so it can be matched back to its index.
        rootView.setTag(position);
        return rootView;
    }

    @Override
    protected int getSmallSize()
    {
        return Styles.marqueeThreeSmallSize;
    }

    @Override
    protected int getLargeSize()
    {
        return Styles.marqueeThreeLargeSize;
    }

    private void showHeadline(View rootView, Sequence sequence)
    {
        TextView headline = (TextView)rootView.findViewById(R.id.headline);
        headline.setText(sequence.getEntryLabel());
        Styles.applyFont(headline, Styles.headlineFont);
    }
}
