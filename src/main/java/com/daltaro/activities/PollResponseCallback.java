/*
 * Handles the reply to a vote: the success payload is cast to String and not used beyond
 * triggering loadPollResults; failures are only logged and no results are requested.
 */
package com.daltaro.activities;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;

/**
 * After the vote is accepted, the page loads the poll results.
 */
class PollResponseCallback implements ApiCallback {
    final PollPage page;

    PollResponseCallback(PollPage page) {
        this.page = page;
    }

    public void onPollResponse(String response) {
        page.loadPollResults();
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
    public void onSuccess(Object response) {
        onPollResponse((String) response);
    }
}
