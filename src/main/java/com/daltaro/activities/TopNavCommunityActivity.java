/*
 * Hosts a community screen with top tabs. It builds a styled toolbar with a back arrow and a
 * search menu, resolves the multi-screen from the "screen" extra, and hands that screen, the
 * toolbar and a create-sheet listener to TopNavController. The controller owns the nav root, the
 * tabs and the floating action button. Toolbar show and hide calls and touch events go through the
 * controller, and the toolbar reappears whenever the fragment back stack empties.
 */
package com.daltaro.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.adapter.FeedTab;
import com.daltaro.fragments.DiscoverFragment;
import com.daltaro.imaging.TopNavController;
import com.daltaro.model.Screen.BasicMultiScreen;
import com.daltaro.model.Screen;
import com.daltaro.net.TrackingRequest;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.placeholder.StyleHelper;

public class TopNavCommunityActivity extends BaseActivity
{

    // ======================== FIELDS =============================== //
    TopNavController topNav;
    private TextView titleView;

    //========== LISTENERS ==========

    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
    };

    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(final MenuItem item)
        {
            final boolean handled;
            switch(item.getItemId())
            {
                // Search goes to the fragment at the DISCOVER tab's ordinal, cast to
                // DiscoverFragment, which decides whether the item was handled.
                case R.id.tb_search:
                    DiscoverFragment discoverFragment =
                            (DiscoverFragment) topNav.getFragment(FeedTab.DISCOVER.ordinal());
                    handled = discoverFragment.handleMenuItem(item);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    };

    private FragmentManager.OnBackStackChangedListener backStackListener =
            new FragmentManager.OnBackStackChangedListener()
            {
                @Override
                public void onBackStackChanged()
                {
                    int backStackCount = getFragmentManager().getBackStackEntryCount();
                    // When the last back-stack entry is popped, the toolbar that a pushed fragment
                    // may have hidden is shown again.
                    if(backStackCount == 0)
                    {
                        showToolbar();
                    }
                }
            };

    private ProgressListener progressListener = new ProgressListener()
    {
        @Override
        public void closeCreateSheet()
        {
            hideCreateSheet(TopNavCommunityActivity.this, topNav.getFab());
        }

        @Override
        public void openCreateSheet()
        {
            // The create sheet opens at the controller's fab only when requireLogin returns true,
            // using the default register message and the CREATE tracking origin.
            if(requireLogin(R.string.msg_register_default, TrackingRequest.Origin.CREATE))
            {
                showCreateSheet(TopNavCommunityActivity.this, topNav.getFab());
            }
        }
    };

    //========== INIT ==========

    @Override
    protected void setupContent(final Bundle inState)
    {
        setContentView(R.layout.activity_top_nav_home);
        // Assigns the toolbar field inherited from BaseActivity.
        toolbar = (Toolbar) findViewById(R.id.topbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        toolbar.setBackgroundColor(StyleHelper.getNavBarBackgroundColor());
        toolbar.inflateMenu(R.menu.menu_topnav_community);
        toolbar.setNavigationIcon(R.drawable.toolbar_back_arrow);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
        toolbar.setNavigationOnClickListener(backClickListener);

        Styles.styleToolbar(toolbar);
        titleView.setVisibility(View.VISIBLE);
        applyTextStyle(titleView);
        Styles.styleMenu(toolbar.getMenu());
        Styles.styleDrawable(toolbar.getNavigationIcon());

        final String id = (String) getIntent().getSerializableExtra("screen");
        final Screen screen = model.getScreenFromMap(id);
        setTitle(NavigationConfig.getLocalizedString(screen.getTitle()));
        // Casts without a check, so the screen named by the extra must be a BasicMultiScreen.
        BasicMultiScreen discoverScreen = (BasicMultiScreen) screen;
        // Removed again in onDestroy.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        // The top menu's action-button destination id tells the controller where its action button
        // leads.
        final String actionButtonDestinationId = NavigationConfig.getTopMenu().getActionButtonItem()
                                                                .getDestination().getId();
        topNav = new TopNavController(this, discoverScreen, actionButtonDestinationId, toolbar, progressListener);
        // The same listener also serves as the visibility listener, so both paths use one sheet
        // open and close logic.
        setVisibilityListener(progressListener);
    }

    public void showNav()
    {
        topNav.showNavBar();
    }

    public void hideNav()
    {
        topNav.hideNavBar();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The controller sees each touch before normal dispatch, and dispatch is not blocked.
        topNav.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void hideToolbar()
    {
        // Toolbar visibility is applied to the controller's nav root rather than to the toolbar
        // view itself.
        topNav.getNavRoot().setVisibility(View.GONE);
    }

    @Override
    public void showToolbar()
    {
        topNav.getNavRoot().setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence text)
    {
        // The title goes to the custom title TextView inside the toolbar.
        titleView.setText(text);
    }

    //========== LIFECYCLE ==========

    @Override
    public void onBackPressed()
    {
        // A shown menu_container means the create sheet is open, so Back closes it instead of
        // leaving the activity.
        if(findViewById(R.id.menu_container).isShown())
        {
            progressListener.closeCreateSheet();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Coach marks are requested on every resume, not only the first.
        topNav.showCoachMarks();
    }

}
