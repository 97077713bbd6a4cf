/*
 * Follows one or many users with a POST and can record which screen the follow came from. One user
 * goes to the add path with target_user_id. Several users go to batchadd with repeated
 * target_user_ids[] entries. getParamString then appends source when a referrer was given, and the
 * public string constants are the referrer values on offer.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link com.daltaro.net.ApiRequest} used to follow a user
 */
public class FollowUserRequest extends ApiRequest<Object> {

	public static final String REGISTRATION_FLOW_SUGGESTED_USERS = "registration.suggest";
	public static final String FIND_FRIENDS_SCREEN_FACEBOOK = "find_friends.facebook";
	public static final String FIND_FRIENDS_SCREEN_TWITTER = "find_friends.twitter";
	public static final String FIND_FRIENDS_SCREEN_CONTACTS = "find_friends.contacts";
	public static final String DISCOVER_SCREEN = "discover.suggest";
	public static final String USER_PROFILE = "profile";
	public static final String USER_PROFILE_FOLLOWERS = "followers";
	public static final String LIKERS_SCREEN = "likers";
	public static final String CONTENT_ACTION_SHEET = "content.action.sheet";
	public static final String DISCOVER_SCREEN_USER_SEARCH_RESULTS = "discover.search";

	private static final String URI_ADD = "/api/follow/add";
	private static final String URI_BATCH_ADD = "/api/follow/batchadd";
	private static final String PARAM_NAME_TARGET_USER_ID = "target_user_id";
	private static final String PARAM_NAME_TARGET_USER_ID_BATCH = "target_user_ids[]";
	private static final String PARAM_NAME_FOLLOW_TRACKING_REFERRER_SOURCE = "source";

	private static final char URI_PART_EQUALS = '=';
	private static final char URI_PART_AND = '&';

	/**
	 * This is static and shared by all instances; each constructor overwrites it just before
	 * passing it to setRequestUri.
	 */
	private static String URI;

	/**
	 * Source-retention marker for the referrer parameter; the compiler discards it, so it has no
	 * runtime effect.
	 */
	@SuppressWarnings("unused")
	@Retention(RetentionPolicy.SOURCE)
	public @interface FollowTracking {}

	// Fields
	private final String[] mUsers;
	private final String mFollowTrackingReferrer;

	public FollowUserRequest(@FollowTracking String followTrackingReferrer, String... users) {
		super(Object.class);
		setRequestMethod(RequestMethod.POST);
		mUsers = users;
		mFollowTrackingReferrer = followTrackingReferrer;

		// Exactly one user selects the single add path; any other count, zero included, selects
		// batchadd.
		if (users.length == 1) {
			URI = URI_ADD;
		} else {
			URI = URI_BATCH_ADD;
		}

		setRequestUri(URI);
	}

	@Override
	protected String getParamString() {
		StringBuilder sb = new StringBuilder();

		if (mUsers.length == 1) {
			sb.append(PARAM_NAME_TARGET_USER_ID)
				.append(URI_PART_EQUALS)
				.append(mUsers[0]);
		} else {
			// For example, users "a" and "b" with referrer "likers" give
			// "target_user_ids[]=a&target_user_ids[]=b&source=likers"; the & goes only between
			// entries.
			for (int i = 0; i < mUsers.length; i++) {
				sb.append(PARAM_NAME_TARGET_USER_ID_BATCH)
					.append(URI_PART_EQUALS)
					.append(mUsers[i]);

				if (i != mUsers.length - 1) {
					sb.append(URI_PART_AND);
				}
			}
		}

		// A null referrer leaves source out entirely.
		if (mFollowTrackingReferrer != null) {
			sb.append(URI_PART_AND)
				.append(PARAM_NAME_FOLLOW_TRACKING_REFERRER_SOURCE)
				.append(URI_PART_EQUALS)
				.append(mFollowTrackingReferrer);
		}

		return sb.toString();
	}

}
