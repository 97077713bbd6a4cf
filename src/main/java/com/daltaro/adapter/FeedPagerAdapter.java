/*
 * Supplies the feed tab pages and titles to a fragment pager. The page count comes from FeedTab,
 * while titles and some fragments come from the parallel screens list, so screens must hold an
 * entry for every FeedTab position. createFragment asks the FeedTab for a fixed fragment and, when
 * it has none, builds a home fragment from a stream screen. A nonzero section type is then written
 * into the fragment's arguments as a top spacer height.
 */
package com.daltaro.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.daltaro.ScreenType;
import com.daltaro.VictoriousHelper;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.fragments.BaseFragment;
import com.daltaro.model.Screen;

import java.util.List;

/**
 * Pager adapter for the feed tabs.
 */
public class FeedPagerAdapter extends SwitcherPagerAdapter {
    private int sectionType = 0;
    private List<Screen> screens;

    public FeedPagerAdapter(FragmentManager fm, int sectionType, List<Screen> screens) {
        super(fm);
        this.sectionType = sectionType;
        this.screens = screens;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return FeedTab.count();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A screen's own title is localized through NavigationConfig; a null title falls back to
        // the tab's built-in string resource.
        String title = screens.get(position).getTitle();
        if (title != null) {
            return NavigationConfig.getLocalizedString(title);
        } else {
            return FeedTab.fromPosition(position).getTitle();
        }
    }

    /**
     * Creates the fragment for the given position.
     *
     * @param position position to get category
     * @return Fragment to display
     */
    public BaseFragment createFragment(int position) {
        BaseFragment result;
        result = FeedTab.fromPosition(position).createFragment();
        // Example: position 0 is FOLLOWING, which returns null, so a StreamScreen at screens[0]
        // yields a HOME fragment built with that screen's id; position 1 is DISCOVER and gets a
        // new DiscoverFragment.
        if (result == null) {
            screens.get(position).getId();
            Screen screen = screens.get(position);
            if (screen instanceof Screen.StreamScreen) {
                result = VictoriousHelper.createFragmentWithArgs(ScreenType.HOME, screen.getId());
            }
        }

        if (sectionType != 0) {
            Bundle extras = result.getArguments();
            // Existing arguments are reused so values set when the fragment was built are kept; a
            // bundle is created only when none exists.
            if (extras == null) {
                extras = new Bundle();
                result.setArguments(extras);
            }

            BaseFragment.setTopSpacerHeight(extras, sectionType);

        }

        return result;
    }
}
