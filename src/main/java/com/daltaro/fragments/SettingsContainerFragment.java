/*
 * Builds a bare frame container for the settings screen and places a settings list fragment in it
 * through the child fragment manager.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.creator.machinima.R;

public class SettingsContainerFragment extends BaseFragment
{
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
    {
        Activity activity = getActivity();

        FrameLayout root = new FrameLayout(activity);
        root.setId(R.id.settings);

        // The list is only added when no child already sits in that container, so a child restored
        // after recreation is kept instead of a second one being stacked on it.
        if (getChildFragmentManager().findFragmentById(root.getId()) == null)
        {
            FragmentTransaction tran = getChildFragmentManager().beginTransaction();
            SettingsListFragment frag = new SettingsListFragment();
            tran.add(root.getId(), frag);
            tran.commit();
        }

        return root;
    }
}
