/*
 * Turns a list of sequences into the showcase fragment's adapter, either from a network reply or
 * directly from the model, and then hides the fragment's progress bar.
 */
package com.daltaro.fragments;

import android.support.v7.widget.RecyclerView;

import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.ChannelAdapter;
import com.daltaro.adapter.MarqueeChannelAdapter;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Sequence;

import java.util.List;

class StreamCallback implements ApiCallback
{
    final ShowcaseChannelFragment fragment;

    RecyclerView recyclerView;

    /**
     * Fixed at construction; any value other than 0 takes the same branch as 1.
     */
    int mode;

    /**
     * @param mode 0 for the screen's stream, 1 for a sequence's stream
     */
    StreamCallback(ShowcaseChannelFragment fragment, RecyclerView recyclerView, int mode)
    {
        this.fragment = fragment;

        this.recyclerView = recyclerView;

        this.mode = mode;
    }

    @Override
    public void onSuccess(Object result)
    {
        showSequences((List<Sequence>) result);
    }

    @Override
    public void onFailure(ServiceException t)
    {
        VictoriousHelper.logRequestError(t);
    }

    // common between model & callback
    public void showSequences(List<Sequence> sequences)
    {
        // Case 1: the screen's stream, shown with a marquee
        if (mode == 0)
        {
            // Reads the fragment's stream field, so in mode 0 that field must be set before this
            // runs, as onDataLoad does.
            fragment.adapter = new MarqueeChannelAdapter(sequences, fragment.stream, fragment.clickListener);
        }
        else // Case 2: a sequence's stream, shown with the channel adapter
        {
            fragment.adapter = new ChannelAdapter(sequences, fragment.clickListener);
        }

        // A new adapter is installed on every call, so a repeat call redraws the whole list from
        // the new data.
        recyclerView.setAdapter(fragment.adapter);

        fragment.progressBar.hide();
    }

    @Override
    public void onFailure(Throwable t)
    {
        onFailure((ServiceException) t);
    }
}
