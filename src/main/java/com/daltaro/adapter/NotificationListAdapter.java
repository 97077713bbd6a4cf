/*
 * Paged list of notifications whose rows are NotificationItemView instances, created once and
 * rebound through convertView; avatarSize and tools are shared with every row.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.daltaro.Styles;
import com.daltaro.model.Notification;
import com.evlalio.android.Tools;

import java.util.ArrayList;

public class NotificationListAdapter extends AbstractRollAdapter<Notification> {

    static final int avatarSize = Styles.avatarSize;

    Tools tools;

    public NotificationListAdapter(Context ctx, AbsListView listView, SwipeRefreshLayout refreshLayout) {
        super(ctx, listView, refreshLayout, new ArrayList<Notification>());
        tools = new Tools(ctx);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view came from this adapter.
        NotificationItemView view = convertView == null ? new NotificationItemView(this) : (NotificationItemView) convertView;
        view.bind(get(pos));
        return view;
    }
}
