/*
 * Builds each marquee page from the marquee_one_item layout. The base pager adapter fills the
 * inner sequence container. The page then shows a headline from the entry label; without one it
 * shows a caption from the sequence name, and with neither it hides the description area. The
 * marquee-one sizes come from Styles.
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

public class MarqueeOneAdapter extends SequencePagerAdapter
{

    public MarqueeOneAdapter(Context ctx, List<Sequence> sequences)
    {
        super(ctx, sequences);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View rootView = inflater.inflate(R.layout.marquee_one_item, container, false);

        // The base class renders into the inner container, not into the pager; the inflated root
        // is added to the pager below.
        super.instantiateItem((ViewGroup)rootView.findViewById(R.id.base_sequence_view_container), position);

        Sequence sequence = getSequence(position);

        // The entry label wins over the name; with neither, only the description container is
        // hidden, and the headline and caption keep the state the layout gives them.
        if (!Utils.isEmpty(sequence.getEntryLabel()))
            showHeadline(rootView, sequence);
        else
            if (!Utils.isEmpty(sequence.getName()))
                showCaption(rootView, sequence);
        else
            getDescriptionContainer(rootView).setVisibility(View.GONE);

        container.addView(rootView);
        return rootView;
    }

    protected int getSmallSize() { return Styles.marqueeOneSmallSize; }
    protected int getLargeSize() {  return Styles.marqueeOneLargeSize; }

    private void showCaption(View rootView, Sequence sequence)
    {
        ViewGroup root = (ViewGroup)rootView.findViewById(R.id.headline_root);
        root.setVisibility(View.GONE);

        TextView captionView = (TextView)rootView.findViewById(R.id.caption_text);
        captionView.setVisibility(View.VISIBLE);
        captionView.setText(sequence.getName());
        Styles.applyFont(captionView, Styles.primaryFont);
    }

    private void showHeadline(View rootView, Sequence sequence)
    {
        TextView captionView = (TextView)rootView.findViewById(R.id.caption_text);
        captionView.setVisibility(View.GONE);

        ViewGroup root = (ViewGroup)rootView.findViewById(R.id.headline_root);
        root.setVisibility(View.VISIBLE);

        TextView headline = (TextView)root.findViewById(R.id.headline);
        TextView underline = (TextView)root.findViewById(R.id.underline);

        // The same label goes into both the headline and its underline view.
        headline.setText(sequence.getEntryLabel());
        underline.setText(sequence.getEntryLabel());

        Styles.applyFont(headline, Styles.headlineFont);
        Styles.applyFont(underline, Styles.headlineFont);
    }

    public View getDescriptionContainer(View contentView)
    {
        return contentView.findViewById(R.id.description_container);
    }
}
