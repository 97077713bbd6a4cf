/*
 * Fetches further pages of one conversation when the list's pagination asks, sending each page,
 * newest first, to the callback given at construction.
 */
package com.daltaro.fragments;

import com.daltaro.adapter.PaginationListener;
import com.daltaro.callback.ApiCallback;
import com.daltaro.model.Message;
import com.daltaro.model.Sort;
import com.daltaro.net.Requests;

import java.util.List;

class MessagePager implements PaginationListener
{
    final InboxFragmentFactory chat;
    private ApiCallback<List<Message>> callback;
    private String conversationId;

    MessagePager(InboxFragmentFactory chat, ApiCallback callback, String conversationId)
    {
        this.chat = chat;
        this.callback = callback;
        this.conversationId = conversationId;
    }

    @Override
    public void onRefresh()
    {

    }

    @Override
    public void onPageSelected(int targetPage)
    {
        // Always uses the conversation id fixed when the pager was built.
        Requests.getMessageConversation(callback, conversationId, Sort.desc, targetPage);
    }
}
