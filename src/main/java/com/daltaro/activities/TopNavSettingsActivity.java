/*
 * Shows the settings container fragment under a toolbar titled with the settings string. The
 * toolbar is hidden while any fragment is on the back stack and shown again when the stack is
 * empty.
 */
package com.daltaro.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.creator.machinima.R;
import com.daltaro.fragments.SettingsContainerFragment;

public class TopNavSettingsActivity extends SimpleTopNavActivity {

    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // The count is checked on every change, so the toolbar follows pushes and pops in both
            // directions.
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
        setTitle(R.string.settings);
        addFragment((Fragment) new SettingsContainerFragment());
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }
}
