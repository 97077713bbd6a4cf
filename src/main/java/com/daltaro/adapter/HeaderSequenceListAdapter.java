/*
 * Sequence list whose row 0 is a header: taps on it are dropped, and all other taps go to the
 * SequenceListAdapter handling.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltaro.model.Sequence;

import java.util.List;

public class HeaderSequenceListAdapter extends SequenceListAdapter implements AdapterView.OnItemClickListener
{
    public HeaderSequenceListAdapter(Context ctx, ListView listView, SwipeRefreshLayout refreshLayout, List<Sequence> data)
    {
        super(ctx, listView, refreshLayout, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is treated as the header and is never opened.
        if (position == 0)
            return;
        super.onItemClick(parent, view, position, id);
    }
}
