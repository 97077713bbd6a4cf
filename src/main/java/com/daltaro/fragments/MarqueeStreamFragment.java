/*
 * Shows a stream as a list inside a swipe-to-refresh wrapper, with a loading panel, a top bar and
 * a list header that holds a marquee built from the stream. createContentView reads the sequence
 * and title from the arguments and builds the views. setupAdapter attaches the adapter and a
 * single header container. onRefresh and onModelChanged then fill the adapter and swap the marquee
 * in that container, so setupAdapter must run before either of them replaces the marquee. Refresh
 * takes one of two paths: without a sequence it loads the screen's stream from the model,
 * otherwise it requests page 1 of that sequence's stream.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.SequenceGridAdapter;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.Screen;
import com.daltaro.model.Sequence;
import com.daltaro.model.Stream;
import com.daltaro.model.StreamContentType;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.BaseMarqueeView;
import com.daltaro.view.TopBar;
import com.evlalio.android.view.LoadingPanel;
import com.evlalio.util.Utils;

/**
 * Stream fragment that shows a marquee header above its list of sequences.
 */
public class MarqueeStreamFragment extends SequenceStreamFragment{

    private static final String LOG_TAG = "Victorious:" + MarqueeStreamFragment.class.getName();

    /**
     * The current marquee. It is null until the first load with data, and is replaced rather than
     * updated in place.
     */
    private BaseMarqueeView streamLayout;
    /**
     * The list header that holds the marquee. setupAdapter creates it once, and later marquees go
     * inside it.
     */
    private FrameLayout headerContainer;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        final Activity activity = getActivity();
        // Sequence and title come from the arguments; a null sequence means the stream is loaded
        // by screen id in onRefresh.
        final Sequence sequence = (Sequence) getArguments().getSerializable("sequence");
        this.sequence = sequence;
        this.title = getArguments().getString("title");

        ListView listView = new ListView(activity);
        listView.setSelector(Styles.listSelector);
        listView.setPadding(0, 0, 0, 0);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        // The list is stored in gridView, the field the base class works with, and is cast back to
        // ListView wherever list-only calls are needed.
        this.gridView = listView;

        // The refresh layout wraps the list, and that wrapper is what goes into the root frame.
        refreshLayout = Styles.createRefreshLayout(activity, listView);
        Styles.styleRefreshLayout(refreshLayout);

        loadingPanel = new LoadingPanel(activity, android.R.attr.progressBarStyleLarge);
        // The loading panel shows in place of the list while the adapter is empty.
        listView.setEmptyView(loadingPanel);

        FrameLayout rootFrame = new FrameLayout(activity);
        rootFrame.setBackgroundColor(Color.WHITE);
        rootFrame.addView(refreshLayout);
        // The loading panel is added after the refresh layout, so it draws on top of the list.
        rootFrame.addView(loadingPanel);

        // A null or empty title gives the top bar empty text.
        headerView = new TopBar(getActivity(), Utils.defaultIfEmpty(title, ""));
        // The whole top bar acts as a back control, not just one icon on it.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rootFrame.addView(headerView);
        return rootFrame;
    }

    @Override
    public void onRefresh() {
        // A screen stream loaded from the model with data is shown at once and gets a new marquee
        // header; the progress panel is skipped by the return.
        if (sequence == null) {
            // The screen is looked up by screenId, and its stream URL comes from StyleHelper.
            Screen screen = model.getScreenFromMap(screenId);
            stream = model.loadStream(screenId, StyleHelper.getStreamUrl(screen));

            // With no data yet, this falls through to the progress panel. The list can be filled
            // later when onModelChanged receives a STREAM event for this stream.
            if (!Utils.isEmpty(stream.getStreamData())) {
                adapter.onPageLoaded(stream.getStreamData());

                // The old marquee is removed before the new one is added, so the header holds at
                // most one.
                if (streamLayout != null) {
                    headerContainer.removeAllViews();
                    streamLayout = null;
                }

                streamLayout = NavigationConfig.createMarquee(getActivity(), stream);
                // The marquee is given the refresh layout it sits inside.
                streamLayout.setSwipeRefreshLayout(refreshLayout);

                headerContainer.addView(streamLayout);
                return;
            }
        } else {
            // Sequence streams load page 1 through the request; the progress panel shows until the
            // adapter gets data.
            Requests.getSequenceStream(adapter, sequence.getId(), 1);
        }

        // Reached on the sequence path and on the screen path without data; only the screen path
        // with data skips it.
        loadingPanel.showProgress(null);
    }
    
    @Override
    protected void setupAdapter() {
    	// A new adapter is made on every call, while the header container is kept from the first
    	// call.
    	adapter = new SequenceGridAdapter(gridView, refreshLayout);

        // setupAdapter may run again on the same list; the header container is added only the first
        // time, so headers do not pile up.
        if (((ListView) gridView).getHeaderViewsCount() == 0) {
            headerContainer = new FrameLayout(getActivity());
            ((ListView) gridView).addHeaderView(headerContainer);
        }
        gridView.setAdapter(adapter);
        // The scroll listener gets this fragment and the list cast back to ListView.
        gridView.setOnScrollListener(new StreamScrollListener(this, (ListView) gridView));
        adapter.setCallback(this);
        // This fragment receives the adapter's callbacks and its pagination requests.
        adapter.setPaginationListener(this);
	}
    
    @Override
    protected void openSequence(Sequence sequence) {
        VictoriousHelper.replaceFragment(getActivity(),
                ShowcaseChannelFragment.newInstance(sequence.getId(), sequence.getName()));
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, View v, int position, long id) {
        // Taps that arrive while the activity is finishing are ignored, so no fragment is opened.
        if (getActivity().isFinishing()) {
            return;
        }

        // ListView.getItemAtPosition counts header views, so the marquee header shifts positions
        // by one relative to the adapter's own indexes.
        Sequence sequence = (Sequence) gridView.getItemAtPosition(position);
        // Nested streams open as a showcase channel; other content opens as a sequence list on the
        // back stack.
        if (sequence.getStreamContentType() == StreamContentType.stream) {
            openSequence(sequence);
        } else {
            SequenceListFragment fragment = SequenceListFragment.forStream(sequence.getId(), sequence.getName(),
                sequence.isUgcPostAllowed(), sequence.getStreamId());
            // The list is added to the back stack, so back returns to this stream.
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null)
                .commit();
        }
    }

    @Override
    public void onModelChanged(final Model model, Event event, Object value) {

        // This fragment listens only for STREAM events; anything else is logged and ignored.
        if (event != Event.STREAM) {
            DebugLog.error(LOG_TAG, "Received unexpected event from Model");
            return;
        }

        // STREAM events carry the stream as their value, so the cast holds for the events that
        // pass the check above.
        Stream updatedStream = (Stream) value;

        // Only the stream this fragment loaded refreshes the list and rebuilds the marquee.
        if (updatedStream.equals(stream)) {
            adapter.onPageLoaded(updatedStream.getStreamData());

            if (streamLayout != null) {
                headerContainer.removeAllViews();
                streamLayout = null;
            }

            // The marquee is built from the field stream, which matched the updated stream in the
            // equals check above.
            streamLayout = NavigationConfig.createMarquee(getActivity(), stream);
            streamLayout.setSwipeRefreshLayout(refreshLayout);

            headerContainer.addView(streamLayout);
        }
    }

}
