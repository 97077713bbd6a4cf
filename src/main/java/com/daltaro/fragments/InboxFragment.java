/*
 * Shows the user's message conversations in a pull-to-refresh list and opens a single conversation
 * or a new-message screen over it. The adapter asks for pages through the pagination methods here
 * and reports each result back. That lets the empty view switch from its loading state to the
 * no-messages text. The fragment also listens to opened conversations, reloading the list when
 * told REFRESH. It is the callback for the new-message screen too, which hands back a user to open
 * a conversation with.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.creator.machinima.R;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.adapter.PaginationListener;
import com.daltaro.adapter.MessageListAdapter;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.PageChangeListener;
import com.daltaro.callback.ServiceException;
import com.daltaro.callback.ValueCallback;
import com.daltaro.model.Message;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.MessageView;

import java.util.List;

public class InboxFragment extends BaseFragment implements AdapterView.OnItemClickListener, PaginationListener, ApiCallback<List<Message>>,
    PageChangeListener, ValueCallback<User>
{
    private ListView listView;

    private SwipeRefreshLayout refreshLayout;

    private MessageListAdapter adapter;

    /**
     * Starts in its loading state; the list shows it whenever the adapter is empty.
     */
    private MessageView emptyView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Activity activity = getActivity();

        emptyView = Styles.createMessageView(activity, StyleHelper.getEmptyInboxIconId(), R.string.msg_no_message,
            R.string.msg_no_message_details);
        emptyView.setPadding(0, 0, 0, 0);
        emptyView.showLoading();

        listView = new ListView(activity);
        listView.setDivider(new ColorDrawable(Styles.dividerColor));
        listView.setDividerHeight(Styles.dividerHeight);
        listView.setEmptyView(emptyView);
        listView.setPadding(0, 0, 0, 0);

        refreshLayout = Styles.createRefreshLayout(activity, listView);

        adapter = new MessageListAdapter(activity, listView, refreshLayout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        adapter.setPaginationListener(this);
        adapter.setCallback(this);

        // Stacks the list, the empty view and a chat container with id R.id.chat, which
        // handleMenuItem checks for an existing new-message screen.
        FrameLayout listContainer =  new FrameLayout(activity);
        listContainer.setId(R.id.inbox);
        listContainer.addView(refreshLayout);
        listContainer.addView(emptyView);

        FrameLayout chatContainer = new FrameLayout(activity);
        chatContainer.setId(R.id.chat);

        listContainer.addView(chatContainer);
        listContainer.setBackgroundColor(Color.WHITE);
        return listContainer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        openConversation(adapter.get(position));
    }

    /**
     * Shows the conversation in the main container on the back stack and sends the mark-read
     * request straight away, without waiting for the screen to load.
     */
    private void openConversation(Message message)
    {
        InboxFragmentFactory conversationFragment = InboxFragmentFactory.newInstance(getActivity(), message);
        conversationFragment.setListener(this);
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, conversationFragment).addToBackStack(null)
            .commit();
        Requests.markConversationRead(message.getConversationId());

        AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectMessage);
    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh reloads page 0; onPageSelected requests other pages the same way.
        Requests.getMessageConversationList(this.adapter, 0);
    }

    @Override
    public void onPageSelected(int position)
    {
        Requests.getMessageConversationList(adapter, position);
    }

    @Override
    public void onPageChanged(ScreenType type)
    {
        // Only REFRESH reloads; other screen types are ignored.
        if (type == ScreenType.REFRESH)
        {
            adapter.onRefresh();
        }
    }

    @Override
    public void onValue(User user)
    {
        // Called by the new-message screen with the chosen user; a message is built for that user
        // and opened like a listed conversation.
        openConversation(InboxFragmentFactory.messageForUser(user));
    }

    @Override
    protected void onDataLoad(Bundle savedInstanceState)
    {
        // Skips the initial load while the activity is finishing.
        if (!getActivity().isFinishing())
        {
            adapter.onRefresh();
        }
    }

    @Override
    public void onSuccess(List<Message> result)
    {
        showMessages(result);
    }

    public void showMessages(java.util.List<Message> result)
    {
        // With no messages the empty view leaves its loading state. With messages the list is
        // non-empty, so the ListView keeps the empty view hidden.
        if (null == result || 0 == result.size())
        {
            emptyView.showContent();
        }
    }

    @Override
    public void onFailure(ServiceException exception)
    {
        // A failure also clears the loading state, so the user sees the no-messages text instead.
        emptyView.showContent();
    }

    @Override
    public boolean handleMenuItem(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.tb_compose)
        {
            FragmentManager fm = getFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.chat);
            // Reuses a NewMessageFragment already in the chat container, otherwise creates one,
            // then shows it in the main container.
            if (!(fragment instanceof NewMessageFragment))
            {
                fragment = new NewMessageFragment();
            }

            ((NewMessageFragment)fragment).setCallback(this);
            fm.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
            return true;
        }
        // Other menu items are left to other handlers.
        return false;
    }
}
