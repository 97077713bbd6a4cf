/*
 * Paged list of messages whose rows are MessageItemView instances, reused through convertView and
 * rebound on each getView; DOES_N0T_EXIST errors are not reported.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.daltaro.Styles;
import com.daltaro.callback.ErrorCode;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Message;
import com.evlalio.android.Tools;

import java.util.ArrayList;

public class MessageListAdapter extends AbstractRollAdapter<Message> {
    static final int avatarSize = Styles.avatarSize;

    Tools tools;

    public MessageListAdapter(Context ctx, AbsListView listView, SwipeRefreshLayout refreshLayout) {
        super(ctx, listView, refreshLayout, new ArrayList<Message>());
        // Tools is built after the base constructor and is used by item views to create their
        // image views.
        tools = new Tools(ctx);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        MessageItemView view = convertView == null ? new MessageItemView(this) : (MessageItemView) convertView;
        view.bind(get(pos));
        return view;
    }

    @Override
    public void onFailure(ServiceException error) {
        // For DOES_N0T_EXIST the base handling is skipped entirely, so no callback or log fires
        // and the loading flags stay as they were.
        if (error.getError() != ErrorCode.DOES_N0T_EXIST)
            super.onFailure(error);
    }
}
