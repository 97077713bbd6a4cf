/*
 * Handles the reply to a follow or unfollow request sent from a profile header. On success it
 * moves the follower count one step, flips the header's following flag, redraws the button and
 * notifies the model. It holds the header through a weak reference, so a header that has been
 * collected is skipped.
 */
package com.daltaro.view;

import java.lang.ref.WeakReference;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ErrorCode;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Model;

class FollowCallback implements ApiCallback<Object> {
        private final WeakReference<ProfileHeaderView> profileRef;

        FollowCallback(ProfileHeaderView profile) {
                profileRef = new WeakReference<>(profile);
        }

        @Override
        public void onFailure(ServiceException exception) {
                // An already-existing follow relationship is handled as a success, so the header
                // still toggles. The error is logged in every case.
                if (exception.getError().equals(ErrorCode.FOLLOW_RELATIONSHIP_EXISTS)) {
                        onSuccess(null);
                }
                VictoriousHelper.logRequestError(exception);
        }

        @Override
        public void onSuccess(Object data) {
                ProfileHeaderView profile = profileRef.get();
                if (profile != null) {
                        // The count changes before `following` is flipped, so the old flag sets
                        // the direction. For example, following=true with 10 followers gives 9,
                        // then the flag becomes false.
                        profile.followCounts.setFollowersCount(profile.following ? profile.followCounts.followersCount() - 1 : profile.followCounts.followersCount() + 1);
                        profile.setFollowCounts(profile.followCounts);
                        profile.following = !profile.following;
                        profile.updateFollowButton();

                        Model.getInstance().notifyUserChanged(
                          profile.following ? Model.Event.USER_FOLLOWED : Model.Event.USER_UNFOLLOWED,
                                profile.user.getId());
                }
        }
}
