/*
 * Shows a stream's marquee sequences in a paging ViewPager with a caption overlay, and hides the
 * whole container when there are none. The constructor and setMarqueeStream both take the stream's
 * marquee list, or an empty list, and then call updateVisibility; setMarqueeStream also hands the
 * list to the adapter. initViews wires the pager with the adapter, a rotation page transformer, a
 * touch listener that blocks swipe-to-refresh, a fixed-duration scroller and the auto-scroll
 * timer.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.activities.BaseActivity;
import com.daltaro.adapter.MarqueeThreeAdapter;
import com.daltaro.model.Sequence;
import com.daltaro.model.Stream;
import com.evlalio.util.Utils;

import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class StreamMarqueeView extends BaseMarqueeView {

	MarqueeThreeAdapter adapter;
	private RelativeLayout marqueeContainer;
	private List<Sequence> sequences = Collections.emptyList();
	private TextView captionText;
	private final BaseActivity activity;
	private ViewPager pager;

	public StreamMarqueeView(Context context, Stream stream) {
		super(context);
		// The context must be a BaseActivity, because its layout inflater builds the views; any
		// other context throws ClassCastException.
		activity = (BaseActivity) getContext();

		if(stream != null && !Utils.isEmpty(stream.getMarqueeData())) {
			sequences = stream.getMarqueeData();
		}

		initViews();
		updateVisibility();
	}

	void updateCaption(View page, float offset) {
		float absOffset = Math.abs(offset);

		// Past half a page of offset the caption is left as it is.
		if (absOffset > 0.5) {
			return;
		}

		int position;
		if (page == null) {
			position = pager.getCurrentItem();
		} else {
			// Each page view must carry its Integer position as its tag.
			position = (Integer) page.getTag();
		}

		String entryLabel = sequences.get(position).getEntryLabel();
		String sequenceName = sequences.get(position).getName();

		if (Utils.isEmpty(entryLabel) && !(Utils.isEmpty(sequenceName))) {
			// Fades with distance from the center: offset 0 gives 255, 0.25 gives 127, and 0.5
			// gives 0.
			int alpha = (int) ((0.5 - absOffset) / 0.5 * 255);
			captionText.setVisibility(VISIBLE);
			Object tag = marqueeContainer.getTag();
			// The text and faded color are set only when the container's tag is missing or names a
			// different position.
			if (tag == null || ((Integer) tag).intValue() != position) {
				captionText.setText(sequences.get(position).getName());
				captionText.setTextColor(captionText.getTextColors().withAlpha(alpha));
			}
		} else {
			captionText.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		marqueeContainer = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.marquee_three, this, false);
		pager = (ViewPager) marqueeContainer.findViewById(R.id.pager);
		captionText = (TextView) marqueeContainer.findViewById(R.id.caption_text);
		Styles.applyFont(captionText, Styles.captionStyle);
		FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Styles.getMarqueeHeight(getContext()));
		marqueeContainer.setLayoutParams(parm);
		adapter = new MarqueeThreeAdapter(activity, sequences);
		pager.setAdapter(adapter);
		pager.setPageTransformer(false, new RotationPageTransformer(this));
		int color = Styles.marqueeBackgroundColor;
		pager.setBackground(new ColorDrawable(color));
		pager.setOnTouchListener(new MarqueeTouchListener(this));
		// Installed before the timer starts, so every timed advance scrolls through the
		// DurationScroller when the swap succeeds.
		setCustomScroller(pager);
		initAutoScroll(this, pager);
		addView(marqueeContainer);
	}

	private void updateVisibility() {
		int visibility;
		if (sequences.isEmpty()) {
			visibility = GONE;
		} else {
			visibility = VISIBLE;
		}

		marqueeContainer.setVisibility(visibility);
	}

	@Override
	public void setMarqueeStream(Stream stream) {
		if(stream != null && !Utils.isEmpty(stream.getMarqueeData())) {
			sequences = stream.getMarqueeData();
		} else {
			sequences = Collections.emptyList();
		}

		// The adapter gets the new list, so its pages match the list that updateCaption indexes
		// into.
		adapter.setSequences(sequences);
		updateVisibility();
	}
}
