/*
 * Makes the search item visible and shrinks its icon to nothing as the expand animation starts.
 */
package com.daltaro.imaging;

import android.animation.Animator;

import android.animation.AnimatorListenerAdapter;

class SearchShowListener extends AnimatorListenerAdapter {

	final TopNavController topNav;

	SearchShowListener(TopNavController nav) {
        super();
		topNav = nav;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		topNav.searchItem.setVisible(true);
		topNav.searchIcon.setLevel(0);
	}

}
