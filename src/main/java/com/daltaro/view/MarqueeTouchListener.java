package com.daltaro.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Disables the swipe-to-refresh layout while the marquee is touched,
 * so it does not steal the marquee's touch events.
 */
class MarqueeTouchListener implements View.OnTouchListener {

	final BaseMarqueeView owner;

	MarqueeTouchListener(BaseMarqueeView o) {
		owner = o;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (owner.swipeRefreshLayout == null)
			return false;
		// Disabled on every event and re-enabled only on up or cancel.
		owner.swipeRefreshLayout.setEnabled(false);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			owner.swipeRefreshLayout.setEnabled(true);
			break;

		default:
			break;
		}

		// Returns false so the pager still handles the touch.
		return false;
	}
}
