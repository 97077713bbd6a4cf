/*
 * Completes a deep link that needs a user, in the same way SequenceFetchCallback does for
 * sequences. The first fetched user is sent as the message object so the handler can cast it to
 * User. A failure cancels any showing progress dialog and clears the pending deep link.
 */
package com.daltaro.activities;

import android.os.Message;

import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.User;

import java.util.List;

class UserFetchCallback implements ApiCallback
{
    final DeepLinkActivity page;
    private int messageWhat;
    
    UserFetchCallback(DeepLinkActivity page, int messageWhat)
    {
        this.page = page;
        this.messageWhat = messageWhat;
    }
    
    public void handleUsers(List<User> users) {
        Message message = new Message();
        message.what = this.messageWhat;
        // Expects at least one user; an empty list makes get(0) throw IndexOutOfBoundsException.
        message.obj = users.get(0);
        // With no handler, the message is dropped and the deep link is not dispatched.
        if (page.handler != null)
        {
            page.handler.sendMessage(message);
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
        handleUsers((List<User>) object);
    }

    @Override
    public void onFailure(Throwable exception)
    {
        onFailure((ServiceException) exception);
    }
}
