/*
 * Shows a two-column grid of sequences in one of two modes, chosen by whether a "sequence"
 * argument exists. In sequence mode, created by newInstance, pages come from Requests by sequence
 * id, and a TopBar header with back handling is shown. Without a sequence, the screen's stream is
 * loaded through the model, and page results arrive as STREAM model events filtered to that
 * stream. The adapter is rebuilt on each onResume, drives paging through onPageSelected, and
 * routes request results back through this fragment's ApiCallback methods. Tapping a cell opens
 * either a nested SequenceStreamFragment or a SequenceListFragment on the back stack.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.BaseActivity;
import com.daltaro.adapter.PaginationListener;
import com.daltaro.adapter.SequenceCellAdapter;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.Model.ModelListener;
import com.daltaro.model.Screen;
import com.daltaro.model.Sequence;
import com.daltaro.model.Stream;
import com.daltaro.model.StreamContentType;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.TopBar;
import com.evlalio.android.Kit;
import com.evlalio.android.view.LoadingPanel;
import com.evlalio.util.Utils;

import java.util.List;

public class SequenceStreamFragment extends BaseFragment implements AdapterView.OnItemClickListener, PaginationListener,
        ApiCallback, ModelListener {

    private static final String TAG = "Victorious:" + SequenceStreamFragment.class.getName();
    protected SwipeRefreshLayout refreshLayout;
    protected SequenceCellAdapter adapter;
    protected AbsListView gridView;
    protected LoadingPanel loadingPanel;
    /**
     * Set only in model mode by onRefresh; onModelChanged compares incoming streams against it,
     * and onPageSelected pages through it.
     */
    protected Stream stream;
    protected Sequence sequence;
    protected String title;
    protected TopBar headerView;

    public SequenceStreamFragment() {
    }

    /**
     * The sequence must be non-null because its name is read here as the title.
     */
    public static SequenceStreamFragment newInstance(Sequence sequence) {
        SequenceStreamFragment fragment = new SequenceStreamFragment();
        Bundle args = new Bundle();
        args.putSerializable("sequence", sequence);
        args.putString("title", sequence.getName());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Model-mode chrome: home navigation off, the activity toolbar shown and the custom TopBar
     * hidden.
     */
    private void hideLoading(){
        setHomeNav(false);
        ((BaseActivity)getActivity()).showToolbar();
        headerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Sequence-mode chrome: home navigation on, the activity toolbar hidden and the TopBar shown.
     */
    private void showLoading(){
        setHomeNav(true);
        ((BaseActivity)getActivity()).hideToolbar();
        headerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();

        // Arguments must be set; a missing "sequence" entry leaves this null, which selects model
        // mode throughout the fragment.
        sequence = (Sequence) getArguments().getSerializable("sequence");
        title = getArguments().getString("title");

        GridView grid = new GridView(activity);
        grid.setVerticalSpacing(Styles.spacing);
        grid.setHorizontalSpacing(Styles.spacing);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setNumColumns(2);
        grid.setPadding(Styles.spacing, Styles.verticalPadding, Styles.spacing, Styles.verticalPadding);
        grid.setSelector(Styles.listSelector);
        grid.setOnItemClickListener(this);

        gridView = grid;

        refreshLayout = Styles.createRefreshLayout(activity, grid);
        Styles.styleRefreshLayout(refreshLayout);

        loadingPanel = new LoadingPanel(activity, android.R.attr.progressBarStyleLarge);
        // The loading panel is the grid's empty view, so it shows whenever the adapter has no
        // items.
        grid.setEmptyView(loadingPanel);

        FrameLayout content = new FrameLayout(activity);
        content.setBackgroundColor(Color.WHITE);
        content.addView(refreshLayout);
        content.addView(loadingPanel);

        // A null or empty title is replaced with "" for the header.
        headerView = new TopBar(getActivity(),Utils.defaultIfEmpty(title, ""));
        headerView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Added after the refresh layout and loading panel so the header draws above them.
        content.addView(headerView);

        return content;
    }

    @Override
    public void onRefresh() {
        // In model mode, cached stream data goes straight to the adapter and returns without
        // showing progress; with no data, execution falls through to show progress.
        if (sequence == null) {
            Screen screen = model.getScreenFromMap(screenId);
            stream = model.loadStream(screenId, StyleHelper.getStreamUrl(screen));
            if (!Utils.isEmpty(stream.getStreamData())) {
                adapter.onPageLoaded(stream.getStreamData());
                return;
            }
        } else {
            // Sequence mode always restarts at page 1, with the adapter as the request callback.
            Requests.getSequenceStream(adapter, sequence.getId(), 1);
        }

        loadingPanel.showProgress(null);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // Paired with removeListener in onDestroy so the model stops calling this fragment after
        // it is destroyed.
        model.addListener(this, Event.STREAM);
    }

    /**
     * Called from onSuccess when a request completes; it hides the progress panel.
     */
    public void onStreamLoaded(List<Sequence> newItems) {
        loadingPanel.hideProgress();
    }

    @Override
    public void onPageSelected(int requestedPage) {
        loadingPanel.showProgress(null);
        // Sequence mode requests the page by id. Model mode asks the model for a page of the
        // current stream, which must already be set by onRefresh, and the page arrives later
        // through onModelChanged.
        if (sequence != null) {
            Requests.getSequenceStream(adapter, sequence.getId(), requestedPage);
            return;
        }
        model.loadStreamPage(stream, requestedPage);
    }

    protected void setupAdapter() {
        // A new adapter is created on every resume, replacing the previous one along with its
        // pagination listener and callback.
        adapter = new SequenceCellAdapter(gridView, refreshLayout);
        gridView.setAdapter(adapter);

        adapter.setPaginationListener(this);
        adapter.setCallback(this);
        // Half the screen width minus three spacings, e.g. 1080 px wide with spacing 10 gives 540
        // - 30 = 510.
        adapter.setCellSize(Kit.getDisplayMetrics().widthPixels / 2 - Styles.spacing * 3);
    }

    protected void openSequence(Sequence child) {
        VictoriousHelper.replaceFragment(getActivity(), SequenceStreamFragment.newInstance(child));
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when the back stack is empty so the caller can handle back itself;
        // otherwise pops one entry at once.
        if(getFragmentManager().getBackStackEntryCount()==0){
            return false;
        }
        return getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        model.removeListener(this, Event.STREAM);
    }

    // ApiCallback

    @Override
    public void onFailure(ServiceException error) {
        loadingPanel.showMessage(R.string.default_error);
    }

    @Override
    public void onFailure(Throwable throwable) {
       // The throwable must be a ServiceException, because the cast otherwise throws
       // ClassCastException.
       onFailure((ServiceException)throwable);
    }

    // AdapterView.OnItemClickListener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Sequence child = adapter.get(position);

        // Stream-type children open another grid of this kind; any other type opens a list in
        // fragment_container with a back stack entry that onBackPressed can pop.
        if(child.getStreamContentType() == StreamContentType.stream){
            openSequence(child);
        } else{
            SequenceListFragment sequenceListFragment = SequenceListFragment.forStream(child.getId(),
                    child.getName(),child.isUgcPostAllowed(), child.getStreamId());
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, sequenceListFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    // ModelListener

    @Override
    public void onModelChanged(Model model, Event event, Object eventObject) {
        if (event != Event.STREAM) {
            DebugLog.error(TAG, "Received unexpected event from Model");
        } else {
            Stream streamResp = (Stream) eventObject;
            // Events for any stream other than the one this fragment loaded are ignored.
            if (streamResp.equals(stream)) {
                List<Sequence> data = streamResp.getStreamData();
                adapter.onPageLoaded(data);
            }
        }
    }

    @Override
    public void onModelFailure(Model model, Event event, Throwable exception) {
        // Only ServiceException failures reach the adapter; other failures are dropped here.
        if(exception instanceof ServiceException) {
            adapter.onFailure((ServiceException) exception);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        setupAdapter();
        // Model mode uses the adapter's own refresh and hides the header. Sequence mode fetches
        // page 1 and adds header padding so the first row starts below the TopBar.
        if (sequence == null) {
            adapter.onRefresh();
            hideLoading();
        } else {
            onRefresh();
            gridView.setPadding(Styles.spacing, Styles.headerPadding, Styles.spacing, Styles.verticalPadding);
            showLoading();
        }
    }

    // ApiCallback

    @Override
    public void onSuccess(Object result) {
        // Unchecked cast: the result must be a List of Sequence objects.
        onStreamLoaded((List<Sequence>) result);
    }
}
