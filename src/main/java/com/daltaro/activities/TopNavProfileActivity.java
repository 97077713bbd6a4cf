/*
 * Shows the profile fragment under a toolbar titled "me" that has find-friends and settings
 * actions. Find friends is added as a fragment inside this activity, while settings starts
 * TopNavSettingsActivity. A back-stack listener hides the toolbar while any fragment is on the
 * back stack and shows it again when the stack empties. The listener is added in setupContent and
 * removed in onDestroy.
 */
package com.daltaro.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.creator.machinima.R;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.fragments.FindFriendsFragment;

public class TopNavProfileActivity extends SimpleTopNavActivity {

    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(android.view.MenuItem item) {
            switch (item.getItemId()) {
                case R.id.tb_find_friends:
                    addFragment(new FindFriendsFragment(), null, true);
                    return true;
                case R.id.tb_settings:
                    Intent intent = new Intent(TopNavProfileActivity.this, TopNavSettingsActivity.class);
                    startActivity(intent);
                    return true;

                default:
                    // Unknown ids return false, so the click is not reported as handled.
                    return false;
            }
        }
    };

    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                showToolbar();
            } else {
                hideToolbar();
            }
        }
    };

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setTitle(R.string.me);
        replaceFragment(VictoriousHelper.createFragment(ScreenType.PROFILE));
        // The menu is inflated before styling so that Styles.styleMenu covers these items.
        toolbar.inflateMenu(R.menu.menu_topnav_profile);
        Styles.styleToolbar(toolbar);
        Styles.styleMenu(toolbar.getMenu());
        toolbar.setOnMenuItemClickListener(menuItemListener);
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }
}
