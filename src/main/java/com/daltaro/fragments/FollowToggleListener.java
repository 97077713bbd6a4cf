/*
 * Follows or unfollows the author of the action sheet's sequence, then updates the sheet's button
 * and notifies the shared Model.
 */
package com.daltaro.fragments;

import android.view.View;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Model;
import com.daltaro.model.User;
import com.daltaro.net.Requests;

class FollowToggleListener implements View.OnClickListener, ApiCallback<Object>
{
    final ContentActionSheet owner;

    FollowToggleListener(ContentActionSheet owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        final User user = owner.sequence.getUser();

        // Guests get the login dialog and nothing else: no request is sent and no event is logged.
        if (!Model.getInstance().isLoggedIn())
        {
            VictoriousHelper.showLoginDialog(owner.getActivity().getFragmentManager(), R.string.msg_register_user);
            return;
        }

        AnalyticsTracker tracker = VictoriousHelper.createTrackingEvent();
        tracker.addPageParam(AnalyticsParam.Context);
        AnalyticsEvent event;

        // The request is picked from the state before the click. The analytics event is logged
        // right away, whatever the request later returns.
        if (user.isFollowing())
        {
            Requests.removeFollowUser(this, user.getId());
            event = AnalyticsEvent.UserDidUnfollowUser;
        }
        else
        {
            Requests.followUsers("content.action.sheet", this, user.getId());
            event = AnalyticsEvent.UserDidFollowUser;

        }

        tracker.logEventWithParams(event);
    }

    @Override
    public void onFailure(ServiceException exception)
    {
        VictoriousHelper.logRequestError(exception);
    }

    @Override
    public void onSuccess(Object result)
    {
        final User user = owner.sequence.getUser();

        // The icon is chosen before the flag flips, so a user who was followed now gets the follow
        // icon, and the other way round.
        owner.followButton.setImageDrawable(user.isFollowing() ? owner.followIcon : owner.followingIcon);
        user.setFollowing(!user.isFollowing());

        if (user.isFollowing())
        {
            // A toast only for a new follow.
            Styles.showFollowedToast(owner.getActivity(), user.getName());
        }

        // Listeners hear the new state, read after the flip.
        Model.getInstance().notifyUserChanged(user.isFollowing() ? Model.Event.USER_FOLLOWED : Model.Event.USER_UNFOLLOWED, user.getId());
    }
}
