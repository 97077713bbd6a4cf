/*
 * Handles the request for the current user's own poll answer. An empty answer id means no vote
 * yet, so voting stays allowed. Otherwise the page loads the results at once. A DOES_N0T_EXIST
 * error also allows voting, and any other error is only logged.
 */
package com.daltaro.activities;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ErrorCode;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Model;
import com.daltaro.model.UserPollResult;
import com.evlalio.util.Utils;

class PollUserResultCallback implements ApiCallback {
    final PollPage page;

    PollUserResultCallback(PollPage page) {
        this.page = page;
    }

    public void onUserResult(UserPollResult result) {
        page.userResult = result;
        // canVote is true exactly when the stored result carries no answer id. Results are
        // requested only when it is false.
        page.canVote = Utils.isEmpty(result.getAnswerId());
        if (!page.canVote) {
            page.loadPollResults();
        }
        // The LOGIN listener is dropped once a result arrives; the failure paths leave it
        // registered.
        page.model.removeListener(page, Model.Event.LOGIN);
    }

    @Override
    public void onFailure(ServiceException e) {
        // Compared by identity against the constant, so the error code must be that exact
        // ErrorCode value.
        if (e.getError() == ErrorCode.DOES_N0T_EXIST) {
            // not an error
            page.canVote = true;
        } else {
            VictoriousHelper.logRequestError(e);
        }
    }

    @Override
    public void onFailure(Throwable e) {
        // Assumes every failure is a ServiceException.
        onFailure((ServiceException) e);
    }

    @Override
    public void onSuccess(Object r) {
        onUserResult((UserPollResult) r);
    }
}
