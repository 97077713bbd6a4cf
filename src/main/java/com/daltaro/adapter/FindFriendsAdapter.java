/*
 * Lists found friends in two sections, each under a header row: users not yet followed ("pending")
 * first, then users already followed. Positions map onto the two lists: 0 is the first header,
 * 1..p are pending users, p+1 is the second header, and the rest are followed users, so getCount
 * adds two. follow, unfollow and followAll move users between the lists before delegating to the
 * base adapter. followAll also sends a single request for every pending id, keyed by the search
 * source.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.daltaro.view.FollowUserView;
import com.evlalio.android.Resource;

import java.util.ArrayList;
import java.util.List;

public class FindFriendsAdapter extends UserListAdapter {
    /**
     * Chooses both the first header's label and the key sent with the follow-all request.
     */
    private final FriendSearchSource friendType;
    private List<User> followingUsers = new ArrayList<>();
    private List<User> pendingUsers = new ArrayList<>();

    public FindFriendsAdapter(Context ctx, List<User> users, FriendSearchSource type) {
        super(ctx, users);
        friendType = type;
    }

    /**
     * Reuses convertView only when it is a TextView, so a recycled user row is never turned into a
     * header.
     */
    private View getHeaderView(int position, View convertView) {
        TextView headerView;
        if (convertView instanceof TextView) {
            headerView = (TextView) convertView;
        } else {
            headerView = createRowView(null);
        }
        // Position 0 is the first header; the only other null position reaching here is the second
        // header at p+1.
        if (position == 0) {
            headerView.setText(Resource.getString(R.string.follow_your_x, Resource.getString(getFriendTypeLabel())));
        } else {
            headerView.setText(Resource.getString(R.string.already_following));
        }
        return headerView;
    }

    private TextView createRowView(String text) {
        TextView view = Styles.createTextView(text, Styles.textSizeLabel, Styles.headerTextColor, tools);
        view.setPadding(Styles.paddingXLarge, Styles.paddingSmall, Styles.paddingXLarge, Styles.paddingSmall);
        view.setBackgroundColor(Styles.headerBackgroundColor);
        return view;
    }

    /**
     * Any value other than FACEBOOK or TWITTER, including CONTACTS, gets the contacts label.
     */
    private int getFriendTypeLabel() {
		switch (friendType) {
            case FACEBOOK:
                return R.string.facebook_friends;
            case TWITTER:
                return R.string.twitter_friends;
            default:
                return R.string.contacts;
		}
	}

    private String getFriendTypeKey() {
		switch (friendType) {
            case FACEBOOK:
                return "find_friends.facebook";
            case TWITTER:
                return "find_friends.twitter";
            case CONTACTS:
                return "find_friends.contacts";
            default:
                throw new IllegalArgumentException("FriendType must be one of CONTACTS, FACEOOK, TWITTER");
		}
	}

    /**
     * Maps a list position to a user, returning null for the two header positions. Example with 2
     * pending and 3 followed users: 0 is a header, 1 and 2 are pending indexes 0 and 1, 3 is a
     * header, and 4 to 6 are followed indexes 0 to 2 (4 - 2 - 2 = 0).
     */
    public User getUserAt(int position) {
		if (position == 0 || position == pendingUsers.size() + 1) {
            return null;
        } else if (position <= pendingUsers.size()) {
            return pendingUsers.get(position - 1);
        } else {
            return followingUsers.get(position - pendingUsers.size() - 2);
		}
	}

    public void followAll() {
        // Ids are copied out before the pending list is cleared below.
        String[] userIds = new String[pendingUsers.size()];
        for (int i = 0; i < pendingUsers.size(); i++) {
            userIds[i] = pendingUsers.get(i).getId();
		}
        for (User user : pendingUsers) {
            user.setFollowing(true);
		}
        // The lists change and the list redraws before the request is sent, so the rows show as
        // followed at once.
        followingUsers.addAll(pendingUsers);
        pendingUsers.clear();
        notifyDataSetChanged();
        Requests.followUsers(getFriendTypeKey(), userIds);
        Styles.showMessage(ctx, Resource.getString(R.string.all_followers));
        VictoriousHelper.createTrackingEvent().addPageParam(AnalyticsParam.Context)
                .logEventWithParams(AnalyticsEvent.UserDidFollowUser);
	}

	@Override
    public void follow(User user) {
        // Moves the user between sections before the base adapter handles the follow, so the
        // redraw puts the row in the followed section.
        pendingUsers.remove(user);
        followingUsers.add(user);
        super.follow(user);
	}

    public User getItemAt(int position) {
		return getUserAt(position);
	}

	@Override
    public void unfollow(User user) {
        followingUsers.remove(user);
        pendingUsers.add(user);
        super.unfollow(user);
	}

	@Override
    public User get(int position) {
		return getUserAt(position);
	}

	@Override
	public int getCount() {
		// Two extra rows for the headers. The base count is the full list given to setData, which
		// setData also splits between the two section lists.
		return super.getCount() + 2;
	}

	/** Empty while no user is listed, so the list's empty view (the connect panel) shows. */
	@Override
	public boolean isEmpty() {
		return super.getCount() == 0;
	}

	@Override
	public User getItem(int position) {
        return getItemAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        User user = getUserAt(position);
		if (user == null) {
            return getHeaderView(position, convertView);
        }
        FollowUserView view;
        if (convertView instanceof FollowUserView) {
            view = (FollowUserView) convertView;
        } else {
            view = new FollowUserView(ctx, this, tools);
		}
		view.setUser(user);
		return view;
	}

	@Override
	public void setData(List<User> users) {
		followingUsers.clear();
		pendingUsers.clear();
		for (User user : users) {
            if (user.isFollowing()) {
                followingUsers.add(user);
            } else {
                pendingUsers.add(user);
            }
        }
		super.setData(users);
	}
}
