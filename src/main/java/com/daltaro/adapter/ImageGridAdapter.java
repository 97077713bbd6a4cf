/*
 * Feeds BackendImage items to a grid, reusing ImageGridItemView cells and loading each cell's
 * thumbnail. The list view, swipe container and backing list are handed to AbstractRollAdapter.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.daltaro.model.BackendImage;

import java.util.ArrayList;

public class ImageGridAdapter extends AbstractRollAdapter<BackendImage> {
    /**
     * Read by ImageGridItemView's constructor for its super call and its image view.
     */
    Context context;

    public ImageGridAdapter(Context context, AbsListView listView, SwipeRefreshLayout containerView) {
        super(context, listView, containerView, new ArrayList<BackendImage>());
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageGridItemView itemView;

        if (view == null) {
            itemView = new ImageGridItemView(this);
        } else {
            itemView = (ImageGridItemView) view;
        }
        itemView.setContent(this.get(position));
        return itemView;
    }
}
