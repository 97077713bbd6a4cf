/*
 * A Scroller in which every scroll lasts scrollDuration ms (1500 by default), whatever duration
 * the caller asks for; BaseMarqueeView switches it between 200 and 1500 on touch.
 */
package com.daltaro.view;

import android.content.Context;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

	private int scrollDuration = 1500;

	public DurationScroller(Context context) {
		super(context);
	}

	public void setScrollDuration(int sd) {
		scrollDuration = sd;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy,
			int duration) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}
}
