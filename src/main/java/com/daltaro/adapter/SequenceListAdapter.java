/*
 * Paged list of sequences where each row is a new SequenceRenderer built for its item, with an
 * empty Space shown instead when building fails; tapping a renderer row opens that sequence.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Space;

import com.daltaro.callback.ActionException;
import com.daltaro.model.Sequence;
import com.daltaro.view.SequenceRenderer;

import java.util.List;

public class SequenceListAdapter extends AbstractRollAdapter<Sequence> implements AbsListView.OnScrollListener,
    AdapterView.OnItemClickListener
    {
        public SequenceListAdapter(Context ctx, ListView listView, SwipeRefreshLayout refreshLayout, List<Sequence> data)
        {
            super(ctx, listView, refreshLayout, data);
            listView.setOnItemClickListener(this);
            listView.setScrollingCacheEnabled(false);
            listView.setAnimationCacheEnabled(false);
            // Loading starts true, so onScroll waits until the list grows past lastItemCount
            // before it asks for a page.
            setLoading(true);
        }

        private SequenceRenderer createItemView(Sequence sequence) throws ActionException
        {
            // The renderer gets this adapter and the whole data list along with the sequence.
            SequenceRenderer view = SequenceRenderer.create(ctx, sequence, true, false);
            view.setParentAdapter(this);
            view.setParentDataset(data);
            return view;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            // convertView is never reused; each call builds a new renderer.
            View view;
            Sequence item = get(pos);

            try
            {
                view = createItemView(item);
            }
            catch (ActionException e)
            {
                // An ActionException leaves an empty Space row, which onItemClick ignores.
                view = new Space(ctx);
            }
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The cast holds only while rows are renderers; a tap on a Space row is ignored.
            if (!(view instanceof SequenceRenderer))
            {
                return;
            }
            SequenceRenderer sv = (SequenceRenderer) view;
            sv.openSequence((ListView) parent, position);
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }
    }
