/*
 * Re-applies a showcase channel fragment's home navigation after back stack changes, whenever the
 * stack empties or that fragment becomes the top entry.
 */
package com.daltaro.fragments;

import android.app.FragmentManager;

class BackStackChangeListener implements FragmentManager.OnBackStackChangedListener
{
    final ShowcaseChannelFragment fragment;

    BackStackChangeListener(ShowcaseChannelFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onBackStackChanged()
    {
        int count = fragment.getFragmentManager().getBackStackEntryCount();

        if (count == 0)
        {
            fragment.updateHomeNav();
        }
        else
        {
            FragmentManager.BackStackEntry top = fragment.getFragmentManager().getBackStackEntryAt(count - 1);
            // Entry names are looked up as fragment tags, so this matches only when the fragment
            // was added under the top entry's name.
            if (fragment.getFragmentManager().findFragmentByTag(top.getName()) == fragment)
            {
                fragment.updateHomeNav();
            }
        }
    }
}
