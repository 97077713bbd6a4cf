/*
 * Shows a vertical list of sequences, either for the current screen's stream when there is no
 * sequence id, or as a drill-down for one sequence's stream fetched by a request. onFragmentCreate
 * reads the sequence id and title from the newInstance arguments before the view is built. That id
 * decides the title bar, the load path, and the home navigation and toolbar state. Both load paths
 * end in a StreamCallback that installs the adapter into this fragment's shared fields and hides
 * the progress bar, and model events refresh the list later. A back stack listener added with the
 * view and removed with it keeps the navigation in step.
 */
package com.daltaro.fragments;

import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.creator.machinima.R;
import com.daltaro.activities.BaseActivity;
import com.daltaro.adapter.ChannelAdapter;
import com.daltaro.adapter.MarqueeChannelAdapter;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.Model.ModelListener;
import com.daltaro.model.Screen;
import com.daltaro.model.Stream;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.TopBar;
import com.evlalio.util.Utils;

public class ShowcaseChannelFragment extends BaseFragment implements ModelListener
{
    private static final String TAG = "Victorious:" + ShowcaseChannelFragment.class.getName();

    private String sequenceId;

    private String title;

    /**
     * Package-visible so StreamCallback can hide it once sequences are shown.
     */
    ContentLoadingProgressBar progressBar;

    SequenceClickListener clickListener;

    private RecyclerView.LayoutManager layoutManager;

    private StreamCallback streamCallback;

    private RecyclerView sosView;

    /**
     * Set by StreamCallback. It is a MarqueeChannelAdapter only in screen-stream mode, which is
     * the only case marquee events update.
     */
    ChannelAdapter adapter;

    private FrameLayout root;

    private TopBar titleView;

    /**
     * Only loaded in screen-stream mode. StreamCallback reads it to build the marquee adapter.
     */
    Stream stream;

    private BackStackChangeListener backStackListener;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
    {
        root = (FrameLayout) inflater.inflate(R.layout.fragment_showcase_channel_sos, container, false);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        sosView = (RecyclerView) root.findViewById(R.id.sos_view);
        sosView.setPadding(0, 0, 0, 0);
        sosView.setLayoutManager(layoutManager);

        progressBar = (ContentLoadingProgressBar) root.findViewById(R.id.progress_bar);

        // Title header for drill down
        if (sequenceId != null)
        {
            String actualTitle = Utils.defaultIfEmpty(title, "");
            titleView = new TopBar(getActivity(), actualTitle);
            titleView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the title bar acts as back, popping this drill-down off the back
                    // stack.
                    onBackPressed();
                }
            });

            root.addView(titleView);
        }

        backStackListener = new BackStackChangeListener(this);
        // Added per view and removed in onDestroyView, so each view creation holds exactly one
        // registration.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        return root;
    }

    /**
     * These keys must match the ones read in onFragmentCreate.
     */
    public static ShowcaseChannelFragment newInstance(String sequenceId, String title)
    {
        ShowcaseChannelFragment fragment = new ShowcaseChannelFragment();
        Bundle args = new Bundle();
        args.putString("sequence_id", sequenceId);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onFragmentCreate(Bundle savedState)
    {
        if (getArguments() != null)
        {
            sequenceId = getArguments().getString("sequence_id");
            title = getArguments().getString("title");
        }

        clickListener = new SequenceClickListener(this);

        // Listens for marquee and stream updates for the whole fragment life; both are removed in
        // onDestroy.
        Model.getInstance().addListener(this, new Event[] {
                Event.MARQUEE,
                Event.STREAM,
        });
    }

    @Override
    protected void onDataLoad(Bundle savedState)
    {
        if (sequenceId == null)
        {
            // Mode 0 makes the callback build a marquee adapter from the stream field, which is
            // set just below before any showSequences call.
            streamCallback = new StreamCallback(this, sosView, 0);

            Screen screen = model.getScreenFromMap(super.screenId);
            String streamUrl = StyleHelper.getStreamUrl(screen);

            // If the model already holds data for this stream, it is shown at once and the spinner
            // never appears. Otherwise a later STREAM event fills the list through the same
            // callback.
            stream = model.loadStream(super.screenId, streamUrl);

            if (!Utils.isEmpty(stream.getStreamData()))
            {
                streamCallback.showSequences(stream.getStreamData());

                return;
            }
        }
        else
        {
            Requests.getSequenceStream(new StreamCallback(this, sosView, 1), sequenceId, 1);
        }

        // Reached for a drill-down and for an empty cached screen stream; the callback hides the
        // bar once data arrives.
        progressBar.show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Model.getInstance().removeListener(this, Event.MARQUEE, Event.STREAM);
    }

    @Override
    public boolean onBackPressed()
    {
        // With nothing to pop, returns false so the caller handles back itself.
        if (getFragmentManager().getBackStackEntryCount() == 0) return false;

        return getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onModelChanged(Model model, Event event, Object data)
    {
        // Only events about this fragment's own stream are handled.
        if (!data.equals(stream)) return;

        switch (event)
        {
            case STREAM:
                // Rebuilds the adapter through the same callback used at load time.
                streamCallback.showSequences(((Stream) data).getStreamData());
                break;
            case MARQUEE:
                // Marquee data only applies while the marquee adapter is installed, which happens
                // only in screen-stream mode after data has been shown.
                if (adapter instanceof MarqueeChannelAdapter)
                {
                    ((MarqueeChannelAdapter)adapter).setStream(((Stream) data));
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                DebugLog.error(TAG, "Unexpected Model event");
                break;
        }
    }

    @Override
    public void onModelFailure(Model model, Event event, Throwable t)
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Re-applied on each resume because the toolbar and home navigation belong to the
        // activity, not to this fragment.
        updateHomeNav();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    /**
     * The root screen shows the activity toolbar without home navigation. A drill-down hides the
     * toolbar, relies on its own title bar, and turns home navigation on.
     */
    final void updateHomeNav()
    {
        if (sequenceId == null)
        {
            setHomeNav(false);
            ((BaseActivity)getActivity()).showToolbar();
        }
        else
        {
            setHomeNav(true);
            ((BaseActivity)getActivity()).hideToolbar();
        }
    }
}
