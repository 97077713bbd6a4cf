/*
 * Handles the first page of trending or searched GIFs by replacing the fragment's adapter with
 * fresh rows, hiding the spinner and keyboard, and reopening paging. It holds the fragment weakly,
 * so a response after collection is ignored; on failure it logs, hides the spinner and reopens
 * paging.
 */
package com.daltaro.fragments;

import android.view.View;

import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.GifSearchAdapter;
import com.daltaro.adapter.GifSearchRow;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.GifImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class GifTrendingCallback implements ApiCallback {
    WeakReference<GifSearchFragment> gifFragment;

    public GifTrendingCallback(final GifSearchFragment gifFragment) {
        this.gifFragment = new WeakReference<GifSearchFragment>(gifFragment);
    }

    public void onSuccess(final List<GifImage> result) {
        GifSearchFragment fragment = gifFragment.get();

        if (fragment != null) {
            List<GifSearchRow> rows = new ArrayList<GifSearchRow>();

            // adding a null list row to handle the empty first space
            rows.add(0, null);
            // Rows go after the null placeholder, so three images give the list null, (0,1), (2).
            fragment.buildRows(result, rows);

            // A new adapter drops any earlier search's rows.
            fragment.gifAdapter = new GifSearchAdapter(rows, fragment.gifItemListener, fragment.activity);

            fragment.recyclerView.setAdapter(fragment.gifAdapter);
            fragment.progressBar.setVisibility(View.GONE);

            // hide keyboard if visible
            VictoriousHelper.hideKeyboard(fragment.activity, fragment.searchField);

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

        GifSearchFragment fragment = gifFragment.get();

        if (fragment != null) {
            fragment.progressBar.setVisibility(View.GONE);
            // Reopening paging on failure lets a later scroll try again.
            fragment.canLoadMore = true;
        }
    }

    @Override
    public void onFailure(final Throwable ex) {
        onFailure((ServiceException) ex);
    }

}
