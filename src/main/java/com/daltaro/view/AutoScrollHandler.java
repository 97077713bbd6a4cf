/*
 * Advances a ViewPager one page per tick of message 1: scheduleAdvance queues the first tick after
 * 5000 ms, and each handled tick moves one page and requeues itself after 6500 ms until
 * cancelAdvance removes it. Weak references let the pager and view be collected, and a tick that
 * finds either gone returns without requeueing, which ends the loop.
 */
package com.daltaro.view;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.lang.ref.WeakReference;

class AutoScrollHandler extends Handler {

	final WeakReference<ViewPager> pagerRef;
	final WeakReference<View> viewRef;

	AutoScrollHandler(View view, ViewPager pager) {
		pagerRef = new WeakReference<ViewPager>(pager);
		viewRef = new WeakReference<View>(view);
	}

	private boolean hasPendingAdvance() {
		return hasMessages(1);
	}

	public void scheduleAdvance() {
		// Skips queuing when a tick is already pending, so repeated calls do not shorten the
		// interval.
		if (!hasPendingAdvance()) {
			this.sendEmptyMessageDelayed(1, 5000);
		}
	}

	public void cancelAdvance() {
		removeMessages(1);
	}

	@Override
	public void handleMessage(Message msg) {
		ViewPager viewPager = pagerRef.get();
		View view = viewRef.get();

		if((view == null) || (viewPager ==null) ) {return;}
		boolean isOnScreen = true;

		if (BaseMarqueeView.needsScrollWorkaround) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);

			// The view counts as off screen when its top edge is above the screen by more than
			// visibleThreshold; a top at -300 is off screen only if the threshold is under 300.
			if ((location[1] < 0) && (Math.abs(location[1]) > BaseMarqueeView.visibleThreshold)) {
				isOnScreen = false;
			} else {
				isOnScreen = true;
			}

		}

		if (msg.what == 1) {
			if ((isOnScreen) && (viewPager.getAdapter().getCount() > 0)) {
				// The modulo wraps past the last page: with 4 pages, item 3 goes to (3+1)%4 = 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount(), true);
			}

			// Requeued even when the page did not move, so the cycle keeps running while the view
			// is off screen.
			sendEmptyMessageDelayed(1, 6500);
		}
	}
}
