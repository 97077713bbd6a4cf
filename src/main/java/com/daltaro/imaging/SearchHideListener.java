/*
 * Hides the search menu item 200 ms after the collapse animation ends, and sets its icon to full
 * size as the animation starts.
 */
package com.daltaro.imaging;

import android.animation.Animator;

import android.animation.AnimatorListenerAdapter;

class SearchHideListener  extends AnimatorListenerAdapter {

	final TopNavController topNav;

	SearchHideListener(TopNavController nav) {
        super();
		topNav = nav;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		topNav.toolbar.postDelayed(new Runnable() {

			@Override
			public void run() {
				topNav.searchItem.setVisible(false);
			}
		}, 200L);
	}

	@Override
	public void onAnimationStart(Animator animation) {
		topNav.searchIcon.setLevel(10000);
	}

}
