/*
 * Lists users in a list view, one FollowUserView per row, and offers follow and unfollow actions
 * that change the user and redraw the list.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.model.User;
import com.daltaro.view.FollowUserView;
import com.evlalio.android.Tools;
import com.evlalio.android.adapter.AbstractListAdapter;

import java.util.List;

/**
 * Users list adapter.
 */
public class UserListAdapter extends AbstractListAdapter<User> {

	protected final Tools tools;

	public UserListAdapter(Context ctx, List<User> items) {
		super(ctx, items);
		// Tools is built from the context kept by the superclass.
		this.tools = new Tools(this.ctx);
	}

	public View bindView(View v, User user) {
		FollowUserView userView;
		// A recycled row is reused when given; getView routes every row through bindView, which
		// FollowUserListAdapter overrides.
		if(v==null) {
			userView = new FollowUserView(ctx, this, tools);
		}
		else {
			userView = (FollowUserView)v;
		}
		userView.setUser(user);
		return userView;
	}

    /**
     * Only the local model changes; notifyDataSetChanged redraws the rows so the new follow state
     * shows at once.
     */
    public void follow(User user) {
        user.setFollowing(true);
        notifyDataSetChanged();
    }

    public void unfollow(User user) {
        user.setFollowing(false);
        notifyDataSetChanged();
    }

	@Override
	public View getView(int position, View v, ViewGroup viewGroup) {
		return bindView(v, get(position));
	}
}
