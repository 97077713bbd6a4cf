/*
 * Operations for pushing new follow counts and reloaded user details into a header.
 */
package com.daltaro.view;

import com.daltaro.model.UserFollowCounts;

public interface ProfileView {
	public void setFollowCounts (UserFollowCounts followCounts);
	public void refreshUser ();
}
