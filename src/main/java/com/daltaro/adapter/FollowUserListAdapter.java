/*
 * Extends the user list so that each row is a FollowUserItemView and carries a follow tracking
 * referrer fixed at construction.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.Styles;
import com.daltaro.model.User;

import java.util.List;

/**
 * Users list adapter.
 */
public class FollowUserListAdapter extends UserListAdapter {

	public static final int itemPadding = Styles.listItemPadding;
	public static final int imageSize = Styles.avatarSize;

    private final String followTrackingReferrer;
	ViewGroup.LayoutParams layoutParams;

	public FollowUserListAdapter(Context ctx, List<User> items, final String followTrackingReferrer) {
		super(ctx, items);
        this.followTrackingReferrer = followTrackingReferrer;
	}

	@Override
	public View bindView(View v, User user) {
		FollowUserItemView userView;
		// A null convertView gets a new cell; otherwise the recycled view is cast to
		// FollowUserItemView and rebound to the new user.
		if (v == null) {
			userView = new FollowUserItemView(this);
		}
		else {
			userView = (FollowUserItemView)v;
		}
		userView.setUser(user);
        // Every cell, new or recycled, is given the same referrer.
        userView.setFollowTrackingReferrer(followTrackingReferrer);
		return userView;
	}


	/**
	 * Only cells created after this call receive the params, since the cell reads them in
	 * initViews.
	 */
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}

}
