/*
 * Handles the reply to a follow request sent from the likers list. On success it shows a
 * confirmation toast, marks the user as followed and redraws the list. On failure it only logs the
 * error.
 */
package com.daltaro.fragments;

import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.User;

class FollowUserCallback implements ApiCallback<Object>
{
    final LikersFragment fragment;
    private User user;

    public FollowUserCallback(LikersFragment f, User user)
    {
        fragment = f;
        this.user = user;
    }

    @Override
    public void onSuccess(Object result)
    {
        Styles.showFollowedToast(fragment.getActivity(), user.getName());
        user.setFollowing(true);
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(ServiceException exception)
    {
        VictoriousHelper.logRequestError(exception);
    }
}
