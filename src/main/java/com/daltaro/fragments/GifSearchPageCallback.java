/*
 * Receives one further page of GIF results, appends it as two-per-row rows to the adapter
 * GifTrendingCallback built, and reopens paging by setting canLoadMore. It holds the fragment
 * weakly and drops the result if the fragment is gone; failures are only logged.
 */
package com.daltaro.fragments;

import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.GifSearchRow;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.GifImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class GifSearchPageCallback implements ApiCallback {
    WeakReference<GifSearchFragment> fragmentRef;

    public GifSearchPageCallback(final GifSearchFragment fragment) {
        this.fragmentRef = new WeakReference<GifSearchFragment>(fragment);
    }

    public void onSuccess(final List<GifImage> result) {
        GifSearchFragment fragment = fragmentRef.get();

        if (fragment != null) {
            ArrayList<GifSearchRow> rows = new ArrayList<GifSearchRow>();
            fragment.buildRows(result, rows);

            // Appends instead of replacing, so earlier pages stay; notifyDataSetChanged redraws
            // the whole list.
            fragment.gifAdapter.addRows(rows);
            fragment.gifAdapter.notifyDataSetChanged();

            fragment.canLoadMore = true;
        }
    }

    @Override
    public void onSuccess(final Object result) {
        onSuccess((List<GifImage>) result);
    }

    @Override
    public void onFailure(final ServiceException ex) {
        VictoriousHelper.logRequestError(ex);
    }

    @Override
    public void onFailure(final Throwable ex) {
        onFailure((ServiceException) ex);
    }
}
