/*
 * Shows the current screen's stream as a pull-to-refresh list under a marquee header, with paging,
 * model-driven updates and above-the-fold impression tracking. createContentView takes the stream
 * from the model's cache. Refreshes, page requests and new sequences all go back to the model,
 * whose STREAM events either replace the list for a first page or end the pending page load.
 * Create and delete listening lasts the fragment's life and marquee listening lasts the view's.
 * Stream listening starts with the view, is dropped on each pause and is re-added on resume. A
 * composite scroll listener feeds both the adapter and onScroll, which pings each cell once when
 * enough of it shows.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.PaginationListener;
import com.daltaro.adapter.SequenceListAdapter;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.Model.ModelListener;
import com.daltaro.model.Screen;
import com.daltaro.model.Sequence;
import com.daltaro.model.Stream;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.BaseMarqueeView;
import com.daltaro.view.SequenceRenderer;
import com.evlalio.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StreamListFragment extends ImageScrollFragment implements PaginationListener, ModelListener
{
    private ListView listView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Identifies this list's stream; model events are matched against it with equals.
     */
    private Stream stream;

    // used to track ATFs (above the fold views)
    private Set<String> trackedSequenceIds;

    /**
     * The fraction of a cell's height that must be on screen before the cell counts as seen, taken
     * from init data.
     */
    private float atfThreshold;

    private SequenceListAdapter adapter;

    private BaseMarqueeView header;

    /**
     * Scroll position saved on pause and restored on resume.
     */
    private Parcelable listState;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
    {
        Activity activity = getActivity();

        Screen screen = model.getScreenFromMap(super.screenId);
        String streamUrl = StyleHelper.getStreamUrl(screen);

        stream = model.loadStream(super.screenId, streamUrl);
        List<Sequence> sequences = stream.getStreamData();

        Model.getInstance().addListener(this, new Event[] {
                Event.STREAM,
                Event.MARQUEE,
        });

        header = NavigationConfig.createMarquee(activity, stream);

        listView = new ListView(activity);
        refreshLayout = Styles.createRefreshLayout(activity, listView);
        header.setSwipeRefreshLayout(refreshLayout);

        listView.setDividerHeight(0);
        // Added as a non-selectable header, so list view positions such as getFirstVisiblePosition
        // count it as item 0.
        listView.addHeaderView(header, null, false);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new SequenceListAdapter(activity, listView, refreshLayout, sequences);
        listView.setAdapter(adapter);

        adapter.setPaginationListener(this);

        trackedSequenceIds = new HashSet<String>();
        atfThreshold = model.getInitData().getStreamAtfViewThreshold();

        // A ListView holds a single scroll listener, so the adapter and this fragment share it
        // through a composite.
        CompositeScrollListener sl = new CompositeScrollListener();
        sl.addListener(adapter);
        sl.addListener(this);
        listView.setOnScrollListener(sl);
        applyRefreshSpacer(refreshLayout);

        // Cached data is already in the adapter, so only the initial loading state is closed at
        // once, using the stream's hasNext.
        if (!Utils.isEmpty(stream.getStreamData()))
            adapter.finishLoading(stream.hasNext());

        return refreshLayout;
    }

    @Override
    public void onRefresh()
    {
        // Tracked ids are reset so cells seen again after the refresh are pinged anew.
        model.refreshStream(stream);
        trackedSequenceIds.clear();
    }

    @Override
    public void onFragmentCreate(Bundle savedState)
    {
        Model.getInstance().addListener(this, new Event[] {
                Event.SEQUENCE_DELETE,
                Event.SEQUENCE_CREATE,
        });
    }

    public int getFirstVisiblePosition()
    {
        return listView.getFirstVisiblePosition();
    }

    @Override
    protected View getContentView()
    {
        return header;
    }

    @Override
    public void onPageSelected(int currMax)
    {
        // The model loads the page; the list changes when a STREAM event for this stream arrives
        // with a page other than 1.
        model.loadStreamPage(stream, currMax);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        model.removeListener(this, new Event[] {
                Event.SEQUENCE_DELETE,
                Event.SEQUENCE_CREATE,
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Only marquee listening ends here; stream listening ends in onPause, and create and
        // delete listening ends in onDestroy.
        Model.getInstance().removeListener(this, Event.MARQUEE);
    }

    @Override
    public void onModelChanged(Model model, Event event, Object data)
    {
        switch (event)
        {
            case STREAM:
                Stream stream = (Stream) data;
                // A first page (the first load or a refresh's reply) starts the paging over at page 2.
                if (this.stream.equals(stream) && stream.getStreamPage() == 1)
                    adapter.replaceData(stream.getStreamData());
                else if (this.stream.equals(stream))
                    adapter.finishLoading(stream.hasNext());
                break;
            case MARQUEE:
                Stream marq = (Stream) data;
                // Marquee data for any other stream is ignored.
                if (this.stream.equals(marq))
                    header.setMarqueeStream((Stream) data);
                break;
            case SEQUENCE_DELETE:
                // A deletion only asks the adapter to redraw; no reload is requested.
                adapter.notifyDataSetChanged();
                break;
            case SEQUENCE_CREATE:
                // A new sequence triggers a full refresh, showing the spinner as if the user had
                // pulled down.
                refreshLayout.setRefreshing(true);
                onRefresh();
                break;
        }
    }

    @Override
    public void onModelFailure(Model model, Event event, Throwable t)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Walks only the attached child rows. The header fails the SequenceRenderer check and is
        // skipped.
        for (int i = 0; i < view.getChildCount(); i++)
        {
            if (view.getChildAt(i) instanceof SequenceRenderer)
            {
                SequenceRenderer seqRenderer = (SequenceRenderer) view.getChildAt(i);

                if (seqRenderer == null) continue;

                Point screenSize = VictoriousHelper.getDisplaySize(getActivity());
                int[] loc = new int[2];
                seqRenderer.getLocationOnScreen(loc);
                int yTop = loc[1];

                // The share of the cell from its top down to the bottom of the screen. For
                // example, a 400 px cell whose top is at y 1600 on a 1920 px tall display gives
                // 320 / 400 = 0.8. Values of 1 or more mean its bottom edge is above the screen's
                // bottom, and negative values mean it lies below the screen.
                float percent = (float) (screenSize.y - yTop) / seqRenderer.getHeight();

                Sequence seq = seqRenderer.getSequence();
                // Each id is pinged at most once until the set is cleared.
                if (percent >= atfThreshold && !trackedSequenceIds.contains(seq.getId()))
                {
                    // record impression with tracking ping
                    trackedSequenceIds.add(seq.getId());

                    List<String> url = seq.getTracking().getCellView();
                    String streamId = seq.getStreamId();

                    Requests.sendTrackingPingWithStreamId(url, streamId);
                }

                // once at least a fifth of the cell is on screen
                if (loadImagesEnabled && percent >= 0.2 && !seqRenderer.canAutoplay())
                {
                    seqRenderer.onRecycled();
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saved so onResume can put the list back at the same scroll position.
        listState = listView.onSaveInstanceState();

        Model.getInstance().removeListener(this, Event.STREAM);

        // Stops a pull-to-refresh spinner still running at pause and clears its drawing cache and
        // animation, so it is not left drawn.
        if (refreshLayout.isRefreshing())
        {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (listState != null)
            listView.onRestoreInstanceState(listState);

        // Cleared so cells visible after returning count as new impressions.
        trackedSequenceIds.clear();

        Model.getInstance().addListener(this, Event.STREAM);

        // The view is logged with the first sequence's stream id; an empty stream logs nothing.
        if (stream.getStreamData().size() > 0)
        {
            VictoriousHelper.createTrackingEvent()
                            .addPageParam(AnalyticsParam.Context)
                            .addParam(AnalyticsParam.StreamName, stream.getStreamData().get(0).getStreamId())
                            .logEventWithParams(AnalyticsEvent.UserDidViewStream);
        }
    }
}
