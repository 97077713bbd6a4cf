/*
 * Feeds the inbox pager: the page count and titles come from the screens list, while each page's
 * fragment comes from the InboxTab at the same position.
 */
package com.daltaro.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.model.Screen;

import java.util.List;

public class InboxPagerAdapter extends SwitcherPagerAdapter {
    private List<Screen> screens;

    public InboxPagerAdapter(FragmentManager fm, List<Screen> screens) {
        super(fm);
        this.screens = screens;
    }

    @Override
    public Fragment getItem(int position) {
        return InboxTab.fromPosition(position).createFragment();
    }

    @Override
    public int getCount() {
        // The count is the size of screens, so it must not exceed InboxTab's two entries, or
        // getItem and the title fallback will throw.
        return screens.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = screens.get(position).getTitle();
        if (title != null) {
            // A null screen title falls back to the tab's string resource.
            return NavigationConfig.getLocalizedString(title);
        } else {
            return InboxTab.fromPosition(position).getTitle();
        }
    }
}
