/*
 * Completes a follow-button request for one FollowUserView. On success it updates the user store,
 * moves the shown follower count by one and notifies the model; on failure it only logs.
 */
package com.daltaro.view;

import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;

class FollowUserViewCallback implements ApiCallback<Object> {

	final FollowUserView owner;

	FollowUserViewCallback(FollowUserView o) {
		owner = o;
	}

	private void adjustFollowersCount(int delta) {
		if ( owner.followersText == null || owner.followersText.getText() == null )
			return;
		// Clamped at zero: a count of 0 with delta -1 stays 0.
		int count = owner.user.getFollowersCount() + delta;
		if (count < 0 )
			count = 0;
		owner.user.setFollowersCount(count);
		owner.updateFollowersCount();
	}

	@Override
	public void onFailure(ServiceException error) {
		VictoriousHelper.logRequestError(error);
	}

	@Override
	public void onSuccess(Object result) {
		// Branches on the follow state when the reply arrives. onClick does not change it, so
		// "following" here means an unfollow was sent.
		if ( owner.user.isFollowing() ) {
			owner.userStore.unfollow(owner.user);
			adjustFollowersCount( -1);
			Model.getInstance().notifyUserChanged(Event.USER_UNFOLLOWED, owner.user.getId());
		}else{
			Styles.showFollowedToast(owner.context,owner.user.getName());
			owner.userStore.follow(owner.user);
			adjustFollowersCount( 1);
			Model.getInstance().notifyUserChanged(Event.USER_FOLLOWED, owner.user.getId());
		}
	}
}
