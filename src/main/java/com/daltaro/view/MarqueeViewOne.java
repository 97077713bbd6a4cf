/*
 * Marquee that shows a stream's sequences in a swipeable pager with parallax page transitions, a
 * custom scroller, touch handling and auto-scroll from the base marquee view. The constructor and
 * setMarqueeStream both use the stream's marquee list only when it is non-empty; otherwise they
 * fall back to an empty list. The list goes to the adapter, and the whole control is hidden while
 * the list is empty.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.activities.BaseActivity;
import com.daltaro.adapter.MarqueeOneAdapter;
import com.daltaro.model.Sequence;
import com.daltaro.model.Stream;
import com.evlalio.util.Utils;

import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class MarqueeViewOne extends BaseMarqueeView {

    private List<Sequence> marqueeData = Collections.emptyList();

    private ViewGroup controlsLayout;
    private ViewPager pager;
    MarqueeOneAdapter adapter;
    private final BaseActivity activity;

    public MarqueeViewOne(Context context, Stream stream) {
        super(context);

        // The context must be a BaseActivity, or this cast throws.
        activity = (BaseActivity) getContext();
        if(stream != null && !Utils.isEmpty(stream.getMarqueeData())) {
            marqueeData = stream.getMarqueeData();
        }

        // The data is chosen before the views are built because the adapter is created from it.
        // Visibility comes afterwards because it needs the inflated layout and pager.
        initViews();
        updateVisibility();
    }

    private void initViews() {
        controlsLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.marquee_one, this, false);

        pager = (ViewPager) controlsLayout.findViewById(R.id.pager);
        pager.setOnTouchListener(new MarqueeTouchListener(this));

        adapter = new MarqueeOneAdapter(activity, marqueeData);
        pager.setAdapter(adapter);
        pager.invalidate();
        pager.setPageTransformer(false, new MarqueeOnePageTransformer(this));

        setCustomScroller(pager);

        initAutoScroll(MarqueeViewOne.this, pager);

        addView(controlsLayout);
    }

    private void updateVisibility() {
        if (marqueeData.isEmpty()) {
            controlsLayout.setVisibility(View.GONE);
        } else if (controlsLayout.getVisibility() != View.VISIBLE) {
            controlsLayout.setVisibility(View.VISIBLE);
            pager.setCurrentItem(0);
        }
    }

    @Override
    public void setMarqueeStream(Stream stream) {
        if(stream != null && !Utils.isEmpty(stream.getMarqueeData())) {
            marqueeData = stream.getMarqueeData();
        } else {
            marqueeData = Collections.emptyList();
        }

        adapter.setSequences(marqueeData);
        updateVisibility();
    }
}
