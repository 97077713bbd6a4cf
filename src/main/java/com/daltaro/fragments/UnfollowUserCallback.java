/*
 * Handles the reply to an unfollow request from the likers list. On success it clears the user's
 * following flag and redraws the list; on failure it only logs the error.
 */
package com.daltaro.fragments;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.User;

class UnfollowUserCallback implements ApiCallback<Object>
{
    final LikersFragment fragment;
    private User user;

    public UnfollowUserCallback(LikersFragment f, User user)
    {
        fragment = f;
        this.user = user;
    }

    @Override
    public void onSuccess(Object result)
    {
        user.setFollowing(false);
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(ServiceException exception)
    {
        VictoriousHelper.logRequestError(exception);
    }
}
