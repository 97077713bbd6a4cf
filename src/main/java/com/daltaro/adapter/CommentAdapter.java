/*
 * Adapts a list of Comment objects into CommentView rows for an AbsListView, building on the roll
 * adapter base while keeping every row non-clickable. Service failures go to the base handler,
 * except the does-not-exist error, which is dropped without being shown.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.daltaro.callback.ErrorCode;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Comment;
import com.evlalio.android.Tools;

import java.util.ArrayList;

public class CommentAdapter extends AbstractRollAdapter<Comment> {
    @SuppressWarnings("unused")
    static final String TAG = "Exampleco:" + CommentAdapter.class.getName();

    Tools tools;

    public CommentAdapter(Context ctx, AbsListView box) {
        super(ctx, box, new ArrayList());
        tools = new Tools(ctx);
    }

    @Override
    public boolean isEnabled(int i) {
        // Returns false for every position, so no row can be selected or clicked through the list.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public View getView(int i, View v, ViewGroup parent) {
        // A recycled view is cast directly, which assumes every row view passed back here was made
        // by this adapter.
        CommentView rv = v==null ? new CommentView(this) : (CommentView) v;
        rv.set(get(i));
        return rv;
    }

    @Override
    public void onFailure(ServiceException error) {
        // special case; do not show error if the comment does not exist
        if (error.getError() != ErrorCode.DOES_N0T_EXIST)
            super.onFailure(error);
    }
}
