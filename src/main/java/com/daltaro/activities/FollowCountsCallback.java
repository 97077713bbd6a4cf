/*
 * Stores the result of a follow-counts request on the page's followCounts. onSuccess casts the
 * payload to UserFollowCounts; failures are only logged and leave the previous counts in place.
 */
package com.daltaro.activities;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.UserFollowCounts;

class FollowCountsCallback implements ApiCallback {
    final ContentPage page;

    FollowCountsCallback(ContentPage page) {
        this.page = page;
    }

    public void applyCounts(UserFollowCounts counts) {
        page.followCounts = counts;
    }

    @Override
    public void onFailure(ServiceException e) {
        VictoriousHelper.logRequestError(e);
    }

    @Override
    public void onFailure(Throwable e) {
        // Assumes every failure is a ServiceException.
        onFailure((ServiceException) e);
    }

    @Override
    public void onSuccess(Object counts) {
        applyCounts((UserFollowCounts) counts);
    }
}
