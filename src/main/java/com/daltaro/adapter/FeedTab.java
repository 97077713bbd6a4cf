/*
 * Fixes the order, titles and built-in fragments of the feed tabs; a tab's pager position is its
 * declaration order.
 */
package com.daltaro.adapter;

import com.creator.machinima.R;
import com.daltaro.fragments.BaseFragment;
import com.daltaro.fragments.DiscoverFragment;
import com.evlalio.android.Resource;

public enum FeedTab {
	/**
	 * Returns null so that FeedPagerAdapter builds this tab's fragment from its matching screen
	 * instead.
	 */
	FOLLOWING {
		@Override
		public BaseFragment createFragment() { return null; }

		@Override
		public CharSequence getTitle() {
			return Resource.getString(R.string.following);
		}
	},
	DISCOVER {
		@Override
		public BaseFragment createFragment() { return new DiscoverFragment(); }

		@Override
		public CharSequence getTitle() {
			return Resource.getString(R.string.discover);
		}
	},
	RECENTS {
		@Override
		public BaseFragment createFragment() { return null; }

		@Override
		public CharSequence getTitle() {
			return Resource.getString(R.string.recent);
		}
	};

	/**
	 * values() is cached once here; fromPosition indexes it directly, so a position below zero or
	 * at or above count() throws ArrayIndexOutOfBoundsException.
	 */
	private static FeedTab[] tabs = values();

	public static FeedTab fromPosition(int position) {
		return tabs[position];
	}

	public static int count() {
		return tabs.length;
	}

	public abstract BaseFragment createFragment();
	public abstract CharSequence getTitle();
}
