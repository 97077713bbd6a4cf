/*
 * Fragment pager adapter that can return the fragment already created for a page.
 * `instantiateItem` records the pager container's id, and `getFragment` rebuilds the tag
 * `FragmentPagerAdapter` gives page fragments, then looks that fragment up in the fragment
 * manager. No page can be found before any page has been instantiated, because `containerId` is
 * still 0 then.
 */
package com.daltaro.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public abstract class SwitcherPagerAdapter extends FragmentPagerAdapter
{
    private FragmentManager fragmentManager;
    private int containerId;

    public SwitcherPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Builds the page tag from the container id and the item id. For container 7 and item 1 it
     * gives "android:switcher:7:1".
     */
    private static String makeFragmentTag( int i, long l )
    {
        return (new StringBuilder()).append( "android:switcher:" ).append( i ).append( ":" ).append( l ).toString();
    }

    @Override
    public Object instantiateItem( ViewGroup viewgroup, int i )
    {
        // The container id is recorded on every call, so `getFragment` uses the most recent
        // pager's id.
        containerId = viewgroup.getId();
        return super.instantiateItem( viewgroup, i );
    }

    public Fragment getFragment( int i )
    {
        // Uses `getItemId`, so a subclass that overrides item ids still gets a matching tag.
        return fragmentManager.findFragmentByTag( makeFragmentTag( containerId, getItemId( i ) ) );
    }
}
