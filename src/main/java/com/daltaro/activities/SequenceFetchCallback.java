/*
 * Completes a deep link that needs a sequence. On success it stores the first fetched sequence on
 * the DeepLinkActivity and sends messageWhat to the page's handler, which dispatches on that
 * value. On failure it cancels any showing progress dialog and clears the pending deep link.
 */
package com.daltaro.activities;

import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Sequence;

import java.util.List;

class SequenceFetchCallback implements ApiCallback
{
	final DeepLinkActivity page;
    private final int messageWhat;

    public SequenceFetchCallback(DeepLinkActivity page,
            				    int messageWhat)
	{
		this.page = page;
		this.messageWhat = messageWhat;
	}

    public void handleSequences(List<Sequence> sequences)
    {
        // Set the page sequence for the deep link.
        page.sequence = sequences.get(0);

        // With no handler, the sequence is still stored but the deep link is never dispatched.
        if (page.handler != null)
        {
            // Fire off the given message so we can process the deep-link.
            page.handler.sendEmptyMessage(messageWhat);
        }
    }

    @Override
    public void onFailure(ServiceException exception)
    {
        if (page.progressDialog != null && page.progressDialog.isShowing())
        {
            page.progressDialog.cancel();
        }
        page.deepLink = null;
    }

    @Override
    public void onSuccess(Object object)
    {
        handleSequences((List<Sequence>) object);
    }

    @Override
    public void onFailure(Throwable exception)
    {
        onFailure((ServiceException) exception);
    }
}
