/*
 * Builds the inbox screen: a toolbar with a back arrow and a compose action sits above a tab strip
 * and a view pager. The pager's pages come from the child screens of the multi-screen named by the
 * "screen" intent extra. Changing page toggles the compose item so it shows only on the messages
 * tab, and tapping compose forwards to that tab's InboxFragment. A back-stack listener, registered
 * at the end of setup and removed in onDestroy, restores the toolbar once the stack is empty.
 */
package com.daltaro.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.adapter.InboxPagerAdapter;
import com.daltaro.adapter.InboxTab;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.fragments.InboxFragment;
import com.daltaro.model.Screen;
import com.daltaro.thirdparty.pagerslidingtabstrip.PagerSlidingTabStrip;

public class TopNavInboxActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TextView titleView;
    MenuItem composeItem;
    InboxPagerAdapter pagerAdapter;

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toolbar's back arrow behaves exactly like the system back key.
            onBackPressed();
        }
    };

    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // The toolbar is restored only when the stack becomes empty; nothing in this activity
            // hides it when a fragment is pushed.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                showToolbar();
            }
        }
    };

    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.tb_compose) {
                // The messages page is looked up by the MESSAGES enum ordinal, so that tab's pager
                // position must equal its ordinal.
                InboxFragment fragment = (InboxFragment) pagerAdapter.getFragment(InboxTab.MESSAGES.ordinal());
                return fragment.handleMenuItem(item);
            }
            return false;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switch (InboxTab.fromPosition(position)) {
                case MESSAGES:
                    // composeItem is assigned in setupContent before this listener is attached, so
                    // it is non-null here.
                    composeItem.setVisible(true);
                    break;
                default:
                    composeItem.setVisible(false);
            }
        }
    };

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_top_nav_inbox);

        toolbar = (Toolbar) findViewById(R.id.topbar);
        // setTitle below writes into this view, so it must be found first.
        titleView = (TextView) toolbar.findViewById(R.id.title);
        toolbar.setBackgroundColor(StyleHelper.getNavBarBackgroundColor());
        toolbar.inflateMenu(R.menu.menu_topnav_inbox);
        toolbar.setNavigationIcon(R.drawable.toolbar_back_arrow);
        toolbar.setOnMenuItemClickListener(menuItemListener);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        Styles.styleToolbar(toolbar);
        // Kept so the page listener can toggle visibility; it exists only after inflateMenu above.
        composeItem = toolbar.getMenu().findItem(R.id.tb_compose);
        applyTextStyle(titleView);
        Styles.styleMenu(toolbar.getMenu());
        Styles.styleDrawable(toolbar.getNavigationIcon());
        setTitle(R.string.inbox);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        String screenId = (String) getIntent().getSerializableExtra("screen");
        Screen screen = model.getScreenFromMap(screenId);
        viewPager.setOnPageChangeListener(pageChangeListener);

        // The screen found for the extra must be a BasicMultiScreen, or this cast throws; its
        // child screens become the pager pages.
        pagerAdapter = new InboxPagerAdapter(getFragmentManager(), ((Screen.BasicMultiScreen) screen).getScreens());
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
        tabStrip.setViewPager(viewPager);
        styleTabStrip(tabStrip);

        if (getIntent().getBooleanExtra("notification_mode", false)) {
            // When opened from a notification, the pager starts on the page at index 1 instead of
            // index 0.
            viewPager.setCurrentItem(1);
        }

        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in setupContent so the fragment manager stops calling into
        // this destroyed activity.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
