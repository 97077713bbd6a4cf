/*
 * Builds a list whose adapter drives its own loading. The adapter asks this fragment for pages
 * through PaginationListener, and the fragment sends the notifications request with the adapter as
 * receiver. Results come back through the ApiCallback methods here. The message view sits over the
 * list and serves as its empty view: it starts as a spinner and becomes the no-notifications
 * message once a load ends empty or fails. createContentView must run before onDataLoad, which
 * uses the adapter it creates.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.creator.machinima.R;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.PaginationListener;
import com.daltaro.adapter.NotificationListAdapter;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Notification;
import com.daltaro.model.Sort;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.MessageView;

import java.util.List;

/**
 * Notifications tab of the inbox: a paged list, newest first, with pull to refresh. Opening the
 * list clears the unread badge; tapping a notification marks it read and follows its deep link.
 */
public class NotificationsFragment extends BaseFragment implements AdapterView.OnItemClickListener, PaginationListener,
    ApiCallback<List<Notification>>
{
    private NotificationListAdapter adapter;

    private MessageView emptyView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Activity activity = getActivity();

        emptyView = Styles.createMessageView(activity, StyleHelper.getEmptyInboxIconId(), R.string.msg_no_notifications,
            R.string.msg_no_notifications_details);
        emptyView.setPadding(0, 0, 0, 0);
        // The spinner shows until the first page arrives or fails.
        emptyView.showLoading();

        ListView listView = new ListView(activity);
        listView.setDivider(new ColorDrawable(Styles.dividerColor));
        listView.setDividerHeight(Styles.dividerHeight);
        // ListView hides this view while the adapter has rows and shows it while the adapter is
        // empty, so nothing here has to toggle it when pages arrive.
        listView.setEmptyView(emptyView);

        SwipeRefreshLayout refreshLayout = Styles.createRefreshLayout(activity, listView);

        adapter = new NotificationListAdapter(activity, listView, refreshLayout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Both hooks are set before onDataLoad starts the first refresh; without them page
        // requests and results would reach no one.
        adapter.setPaginationListener(this);
        adapter.setCallback(this);

        FrameLayout root = new FrameLayout(activity);
        root.addView(refreshLayout);
        // Added after the refresh layout so that, in the FrameLayout, it draws on top of the list.
        root.addView(emptyView);
        root.setBackgroundColor(Color.WHITE);
        return root;
    }

    @Override
    protected void onDataLoad(Bundle savedInstanceState)
    {
        // When the activity is finishing, no request is started and the unread badge is left as it
        // was.
        if (!getActivity().isFinishing())
        {
            adapter.onRefresh();
            // Called right after the first page is asked for, not after it arrives, so it runs
            // even if that request later fails.
            model.notificationAccessed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Notification notification = adapter.get(position);
        // An already read notification sends no second request. Otherwise the local flag is set at
        // once, without waiting for the server, and the rows are redrawn.
        if (!notification.isRead())
        {
            Requests.markNotificationRead(notification.getId());
            notification.setRead(true);
            adapter.notifyDataSetChanged();
        }

        // The deep link is routed the way app links are: through the splash screen.
        if (notification.getDeepLink() != null)
        {
            Intent intent = new Intent();
            intent.setData(Uri.parse(notification.getDeepLink()));
            // CLEAR_TOP closes the activities above a splash screen already in the task instead of
            // stacking another one.
            VictoriousHelper.startScreenWithFlags(getActivity(), ScreenType.SPLASH, intent, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    public void onRefresh()
    {
        // Always page 1, newest first; the adapter is the receiver of the reply.
        Requests.getNotificationsList(adapter, Sort.desc, 1);
    }

    @Override
    public void onPageSelected(int page)
    {
        // The page number comes from the adapter; page 1 here sends the same request as a refresh.
        Requests.getNotificationsList(adapter, Sort.desc, page);
    }

    @Override
    public void onSuccess(List<Notification> result)
    {
        // Null counts as empty. A non-empty result needs nothing here, because the adapter gets
        // the rows and the list hides the empty view itself.
        if (result == null || result.isEmpty())
        {
            emptyView.showContent();
        }
    }

    @Override
    public void onFailure(ServiceException exception)
    {
        // A failed load replaces the spinner with the empty-inbox message rather than an error
        // text.
        emptyView.showContent();
    }
}
