/*
 * Turns vertical scroll gestures on a feed page into showing or hiding the bars of a
 * TopNavController, and ignores gestures while the discover tab is shown.
 */
package com.daltaro.imaging;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.daltaro.fragments.StreamListFragment;

class NavScrollListener extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Fixed at 35 pixels in the constructor.
	 */
	private final int scrollThreshold;
	private int scrollAccum;

	final TopNavController topNav;

	NavScrollListener(TopNavController nav) {
        super();
		topNav = nav;
		scrollThreshold = 35;
		scrollAccum = 0;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (topNav.isDiscover) {
			return false;
		}
		StreamListFragment currentFragment = (StreamListFragment) topNav.adapter.getFragment(topNav.viewPager.getCurrentItem());

		// Hide the bars after scrolling down past the threshold, show them on a fast scroll up.
		scrollAccum += distanceY;
		if (scrollAccum > scrollThreshold && currentFragment.getFirstVisiblePosition() > 0) {
			topNav.slideBarsOut();
			scrollAccum = 0;
		} else if (distanceY < -scrollThreshold) {
			topNav.slideBarsIn();
			scrollAccum = 0;
		}
		// Returning false leaves the event unconsumed.
		return false;
	}

}
