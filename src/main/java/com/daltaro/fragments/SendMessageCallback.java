/*
 * Handles the server's reply to one sent message. On success it records the new conversation ids
 * if the chat had none, puts the server's copy in place of the message added locally, clears the
 * attachment and logs an analytics event; on failure it only logs.
 */
package com.daltaro.fragments;

import com.daltaro.VictoriousHelper;
import com.daltaro.ScreenType;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Message;

class SendMessageCallback implements ApiCallback
{
    final InboxFragmentFactory chatFragment;
    Message message;

    SendMessageCallback(InboxFragmentFactory fragment, Message message)
    {
        chatFragment = fragment;
        this.message = message;
    }

    public void onMessageSent(Message m)
    {
        // The first send of a pending chat creates the conversation, so its ids are copied into
        // the shared message and the listener is asked to refresh.
        if (chatFragment.conversationPending) {
            chatFragment.message.setId(m.getId());
            chatFragment.message.setConversationId(m.getConversationId());

            if (chatFragment.listener != null) {
                chatFragment.listener.onPageChanged(ScreenType.REFRESH);
            }
            chatFragment.conversationPending = false;

        }

        // A different object from the server replaces the locally added message; the same instance
        // only needs the list redrawn.
        if (m != message) {
            chatFragment.adapter.upsert(message, m);
        }
        else {
            chatFragment.adapter.notifyDataSetChanged();
        }

        chatFragment.mediaFile = null;

        // Analytics
        VictoriousHelper.createTrackingEvent()
            .addParam( AnalyticsParam.TextLength, "" + message.getText().length() )
            .logEventWithParams( AnalyticsEvent.UserDidSendMessage );
    }

    @Override
    public void onSuccess(Object o)
    {
        onMessageSent((Message) o);
    }

    @Override
    public void onFailure(Throwable t)
    {
        onFailure((ServiceException) t);
    }

    @Override
    public void onFailure(ServiceException e)
    {
        VictoriousHelper.logRequestError(e);
    }
}
