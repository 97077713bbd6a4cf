/*
 * Fetches one page of a user's followers or followed users; the list type picks the path, and a
 * reply that parses as a List becomes an empty Users.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.Config;
import com.daltaro.model.Users;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.List;

class FollowListRequest extends ApiRequest<Users> {

	private static final String URI_FOLLOW = "/api/follow/subscribed_to_list/";
	private static final String URI_FOLLOWER = "/api/follow/followers_list/";
	/**
	 * This is static, so it holds the path chosen by the most recently built request.
	 */
	private static String URI;

	public FollowListRequest(
		String userId,
		int page,
		FollowListType type,
		int perPage) {
		super(Users.class);

		switch (type) {
			case FOLLOWERS:
				URI = URI_FOLLOWER;
				break;

			case FOLLOWING:
				URI = URI_FOLLOW;
				break;
		}

		Uri.Builder builder = Uri.parse(URI).buildUpon();
		builder.appendPath(userId);
		builder.appendPath(Utils.toString(page));
		// A perPage of 0 means Config.ITEMS_PER_PAGE; for example, FOLLOWERS, "u7", page 1 and
		// perPage 0 append the segments u7, 1 and that constant.
		builder.appendPath(Utils.toString(perPage == 0 ? Config.ITEMS_PER_PAGE : perPage));

		setRequestUri(builder.toString());
	}

	@Override
	protected Users processData(String data) {
		Object o = super.processData(data);
		return (o instanceof List) ? new Users(new ArrayList<>()) : (Users) o;
	}

	public enum FollowListType {
		FOLLOWING, FOLLOWERS
	}
}
