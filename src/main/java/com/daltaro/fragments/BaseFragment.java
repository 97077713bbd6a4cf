/*
 * Base for the app's fragments that ties each one to its BaseActivity host and to the shared
 * Model. The final onCreate, onActivityCreated and onCreateView hooks call into subclasses only
 * once the Model has init data; without it no subclass hook runs and no view is created. Attaching
 * pushes the fragment onto the host's screen stack and detaching pops it. Each resume records the
 * current page type and shows or hides the toolbar. An optional top spacer height, stored in the
 * arguments bundle, becomes top padding and the refresh spinner offset.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.activities.BaseActivity;
import com.daltaro.activities.TopNavCommunityActivity;
import com.daltaro.activities.TopNavHomeActivity;
import com.daltaro.model.Model;

public abstract class BaseFragment extends Fragment
{
    protected final Model model = Model.getInstance();
    protected String screenId;
    /**
     * When true, resuming hides the host toolbar; false by default, so the toolbar is shown.
     */
    private boolean homeNav = false;

    private static final String KEY_TOP_SPACER_HEIGHT = "key_top_spacer_height";

    protected BaseFragment()
    {
    }

    /**
     * Called from onCreateView only when init data exists; the returned view becomes the
     * fragment's root.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onDataLoad(Bundle savedInstanceState)
    {
        // optionally implement in derived class
    }

    protected void onFragmentCreate(Bundle savedInstanceState)
    {
        // optionally implement in derived class
    }

    protected void applyRefreshSpacer(SwipeRefreshLayout refreshLayout)
    {
        int spacerHeight = getTopSpacerHeight();
        // The spinner starts just below the spacer and ends at the offset Styles derives from that
        // height.
        refreshLayout.setProgressViewOffset(false, spacerHeight, Styles.refreshEndOffset(spacerHeight));
    }

    protected void applyTopPadding(View parent)
    {
        int spacerHeight = getTopSpacerHeight();
        // A zero height leaves the view's existing top padding untouched instead of setting it to
        // zero.
        if (spacerHeight != 0)
        {
            parent.setPadding(parent.getPaddingLeft(), spacerHeight, parent.getPaddingRight(), parent.getPaddingBottom());
        }
    }

    protected View getContentView()
    {
        return getView();
    }

    public boolean onBackPressed()
    {
        return false;
    }

    public boolean handleMenuItem(MenuItem item)
    {
        return false;
    }

    protected void navigateBackTopNav()
    {
        Activity activity = getActivity();
        if (activity instanceof TopNavHomeActivity)
        {
            ((TopNavHomeActivity) activity).showNav();
        }
        else if (activity instanceof TopNavCommunityActivity)
        {
            ((TopNavCommunityActivity) activity).showNav();
        }
    }

    protected void toggleTopNav()
    {
        Activity activity = getActivity();
        // Only hides the nav, and only for the two top-nav hosts; any other activity is left as
        // is.
        if (activity instanceof TopNavHomeActivity)
        {
            ((TopNavHomeActivity) activity).hideNav();
        }
        else if (activity instanceof TopNavCommunityActivity)
        {
            ((TopNavCommunityActivity) activity).hideNav();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (model != null && model.getInitData() != null){
            onDataLoad(savedInstanceState);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The cast requires every host to be a BaseActivity; each push here is matched by the pop
        // in onDetach.
        super.onAttach(activity);
        ((BaseActivity) getActivity()).pushScreen(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (model != null && model.getInitData() != null)
        {
            Bundle args = getArguments();
            if (args != null)
            {
                // Read only when arguments exist; otherwise screenId stays null.
                screenId = args.getString("screenId");
            }
            onFragmentCreate(savedInstanceState);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (model != null && model.getInitData() != null)
        {
            View view = createContentView(inflater, container, savedInstanceState);
            // Padding goes on getContentView() when a subclass overrides it; getView() is still null
            // at this point, so the newly created view is used otherwise.
            if (getTopSpacerHeight() != 0)
            {
                View contentView = getContentView();
                applyTopPadding(contentView != null ? contentView : view);
            }
            return view;
        }
        // Returning null means no view, so getView() stays null for this fragment.
        return null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        ((BaseActivity) getActivity()).popScreen();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateCurrentPage();
        updateToolbar();
    }

    private void updateCurrentPage()
    {
        // The page type comes from the runtime subclass, so each subclass maps to its own
        // ScreenType.
        ScreenType screenType = ScreenType.fromClass(getClass());
        model.setCurrentPage(screenType);
    }

    public void setScreenId(String screenId)
    {
        // The arguments bundle must already be set, or this throws a NullPointerException.
        // onCreate later reads the value back with getString.
        getArguments().putSerializable("screenId", screenId);
    }

    @SuppressWarnings("SameParameterValue")
    public static void setTopSpacerHeight(Bundle bundle, int topSpacerHeight)
    {
        if (bundle == null)
        {
            throw new IllegalArgumentException("Bundle must not be null");
        }
        bundle.putInt(KEY_TOP_SPACER_HEIGHT, topSpacerHeight);
    }

    private int getTopSpacerHeight()
    {
        // Zero when there are no arguments or the key was never set through setTopSpacerHeight.
        return getArguments() != null && getArguments().containsKey(KEY_TOP_SPACER_HEIGHT) ? getArguments().getInt(KEY_TOP_SPACER_HEIGHT) : 0;
    }

    protected void setHomeNav(boolean homeNav)
    {
        this.homeNav = homeNav;
    }

    private void updateToolbar()
    {
        BaseActivity activity = (BaseActivity) getActivity();
        if (homeNav)
        {
            activity.hideToolbar();
        }
        else
        {
            activity.showToolbar();
        }
    }

}
