/*
 * Builds each marquee page from the marquee_two_item layout, holding only the base sequence view
 * with no headline, tags the page with its position, and returns the marquee-two sizes from
 * Styles.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Sequence;

import java.util.List;

public class MarqueeTwoAdapter extends SequencePagerAdapter
{
    public MarqueeTwoAdapter(Context ctx, List<Sequence> sequences)
    {
        super(ctx, sequences);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View rootView = inflater.inflate(R.layout.marquee_two_item, container, false);
        // Renders into the inflated inner container before the root page is added to the pager.
        super.instantiateItem((ViewGroup)rootView.findViewById(R.id.base_sequence_view_container), position);
        container.addView(rootView);
        rootView.setTag(position);
        return rootView;
    }

    @Override
    protected int getSmallSize()
    {
        return Styles.marqueeTwoSmallSize;
    }

    @Override
    protected int getLargeSize()
    {
        return Styles.marqueeTwoLargeSize;
    }
}
