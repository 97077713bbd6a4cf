/*
 * A list row that shows a user's avatar, name and location next to a follow toggle. setUser must
 * be called before use: it fills the views and attaches the click listener, so onClick always has
 * a user. A click flips the icon at once, sends a follow or unfollow request based on the user's
 * current state, and logs an analytics event. When the request succeeds, FollowUserViewCallback
 * updates the store, the follower count and the model.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.UserListAdapter;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.model.Model;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

@SuppressLint("ViewConstructor")
public class FollowUserView extends LinearLayout implements View.OnClickListener {

	final UserListAdapter userStore;
	protected User user;
	protected ImageView avatarImage;
	protected TextView nameText;
	protected TextView locationText;
	protected TextView followersText;
	protected ImageView followButtonImage;

	private final Tools tools;
	/**
	 * Gives the callback this view, so it can read user, followersText, userStore and context from
	 * it.
	 */
	private ApiCallback<Object> followCallback = new FollowUserViewCallback(this);
	private Drawable notFollowingIcon = Styles.getFollowIcon();
	private Drawable followingIcon = Styles.getFollowingIcon();
	final Context context;
	private String followTrackingReferrer;

	public FollowUserView(Context context, UserListAdapter userStore, Tools tools) {
		super(context);
		this.context = context;
		this.tools = tools;
		this.userStore = userStore;
		initViews();
	}

	/**
	 * Picks the plural form from the raw count and fills it with the formatted count. Does nothing
	 * while followersText is null, and initViews does not create it.
	 */
	final void updateFollowersCount() {
		if ( followersText != null ) {
			int followersCount = user.getFollowersCount();
			String followersCountLabelText =  Resource.getQuantityString(R.plurals.x_followers, followersCount,VictoriousHelper.formatCount((long) followersCount));
			followersText.setText(followersCountLabelText);
		}
	}

	protected void initViews() {
		avatarImage = tools.newImage();
		followButtonImage = tools.newImage();
		nameText = Styles.createTextView(null, Styles.nameStyle, Color.BLACK, tools);
		locationText = Styles.createTextView(null, Styles.locationTextStyle, Color.BLACK,tools);
		LinearLayout.LayoutParams topParam = Tools.linearParam(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout lineLayout = new LinearLayout(context);
		lineLayout.setGravity(Gravity.CENTER_VERTICAL);
		lineLayout.setPadding(Styles.textPadding, 0, Styles.textPadding, 0);
		lineLayout.setOrientation(LinearLayout.VERTICAL);
		lineLayout.addView(nameText, topParam);
		lineLayout.addView(locationText, topParam);

		setPadding(Styles.rowStartPadding, Styles.rowPadding, Styles.rowPadding, Styles.rowPadding);
		// Row order is avatar, then a text column with zero width and weight 1 that takes the
		// leftover space, then the follow button.
		addView(avatarImage, Tools.linearParam(Styles.avatarSize, Styles.avatarSize));
		addView(lineLayout, Tools.linearParam(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
		addView(followButtonImage);
	}

	protected void loadAvatar() {
		Styles.loadImage(avatarImage, VictoriousHelper.getProfileImageUrl(user),Styles.avatarSize);
	}

	@Override
	public void onClick(View v) {
		if (!Model.getInstance().isLoggedIn()) {
			// Guests get a login prompt instead; the cast assumes the context is an Activity.
			VictoriousHelper.showLoginDialogWithTracking(((Activity) context).getFragmentManager(), R.string.msg_register_user, TrackingRequest.Origin.FOLLOW);
			return;
		}

		else if (user.equals(Model.getInstance().getUser())) {
			// A click on the signed-in user's own row does nothing.
			return;
		}

		// Shows the opposite of the current state before the request returns. user.isFollowing()
		// is not changed here, and the callback branches on it.
		followButtonImage.setImageDrawable(!user.isFollowing() ? followingIcon : notFollowingIcon);

		AnalyticsTracker tracker = VictoriousHelper.createTrackingEvent();
		tracker.addPageParam(AnalyticsParam.Context);
		AnalyticsEvent event;
		if (user.isFollowing()) {
			Requests.removeFollowUser(followCallback, user.getId());
			event = AnalyticsEvent.UserDidUnfollowUser;
		} else {
			// Only the follow request carries the referrer; it is null if
			// setFollowTrackingReferrer was never called.
			Requests.followUsers(followTrackingReferrer, followCallback, user.getId());
			event = AnalyticsEvent.UserDidFollowUser;
		}

		tracker.logEventWithParams(event);
	}

	public void setFollowTrackingReferrer(String followTrackingReferrer) {
		this.followTrackingReferrer = followTrackingReferrer;
	}

	public void setUser(User user) {
		this.user = user;
		loadAvatar();
		nameText.setText(user.getName());
		if (locationText != null)
			locationText.setText(user.getProfileLocation());
		updateFollowersCount();
		// The icon shows the state at bind time, and a later click flips it before the server
		// replies.
		followButtonImage.setImageDrawable(user.isFollowing() ? followingIcon : notFollowingIcon);
		followButtonImage.setOnClickListener(this);
	}
}
