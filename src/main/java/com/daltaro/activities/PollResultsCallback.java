/*
 * Handles a poll results reply. onSuccess casts the raw list and passes it to onResults, which
 * uses page.findResult to pick the entries for the page's first and second answers. Failures are
 * only logged.
 */
package com.daltaro.activities;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.SequencePollResult;

import java.util.List;

/**
 * Stores both answers' results; if the page is still animating, showing them waits behind
 * resultPending.
 */
class PollResultsCallback implements ApiCallback {
    final PollPage page;

    PollResultsCallback(PollPage page) {
        this.page = page;
    }

    public void onResults(List<SequencePollResult> results) {
        // Both results are stored before any display decision, so they are on the page even when
        // showing is deferred.
        page.firstResult = page.findResult(page.firstAnswer, results);
        page.secondResult = page.findResult(page.secondAnswer, results);

        if (!page.animating) {
            page.showResults();
        } else {
            // This callback only sets the flag. Nothing here shows the deferred results later.
            page.resultPending = true;
        }
    }

    @Override
    public void onFailure(ServiceException e) {
        VictoriousHelper.logRequestError(e);
    }

    @Override
    public void onFailure(Throwable e) {
        onFailure((ServiceException) e);
    }

    @Override
    public void onSuccess(Object results) {
        // Unchecked raw List cast; the elements are assumed to be SequencePollResult.
        onResults((List) results);
    }
}
