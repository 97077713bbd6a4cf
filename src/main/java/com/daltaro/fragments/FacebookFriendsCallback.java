/*
 * Handles the server's answer to a Facebook friends request, whether it was made directly by
 * importFacebookFriends or after login by FacebookFriendsLoginListener. On success it fills the
 * Facebook list or shows the invite message, and logs the friend count. On failure it logs the
 * error and a failure event.
 */
package com.daltaro.fragments;

import android.view.View;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.User;

import java.util.List;

class FacebookFriendsCallback implements ApiCallback<List<User>> {

    final FindFriendsFragment fragment;

    FacebookFriendsCallback (FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess (List<User> friends) {
        // The spinner is hidden first, so it goes away whatever the size of the result.
        fragment.loadingPanel.setVisibility (View.GONE);
        if (friends.size() > 0) {
            // The add-all button is shown only when there is at least one friend to follow.
            fragment.addAllButton.setVisibility(View.VISIBLE);
            fragment.facebookAdapter.setData (friends);
            fragment.facebookAdapter.notifyDataSetChanged ();
        }
        else
            fragment.showEmptyState (R.id.facebook);

        VictoriousHelper.createTrackingEvent().addParam(AnalyticsParam.Count, "" + friends.size()).logEventWithParams(AnalyticsEvent.UserDidImportFacebookContacts);
    }

    @Override
    public void onFailure (ServiceException e) {
        fragment.loadingPanel.setVisibility (View.GONE);
        VictoriousHelper.logRequestError (e);
        // The exception's toString() becomes the analytics error message.
        VictoriousHelper.createTrackingEvent().addParam(AnalyticsParam.ErrorMessage, e.toString()).logEventWithParams(AnalyticsEvent.ImportFacebookContactsDidFail);
    }
}
