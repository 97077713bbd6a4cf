/*
 * Shows the users who liked one sequence. start() puts the sequence id into the intent, and
 * setupContent styles the toolbar and adds a LikersFragment built from that id. Choosing a user
 * opens that user's fragment through the same fragment manager. A back-stack listener, registered
 * at the end of setupContent, keeps the toolbar visible only while the back stack is empty.
 */
package com.daltaro.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.fragments.LikersCallback;
import com.daltaro.fragments.LikersFragment;
import com.daltaro.model.User;
import com.daltaro.placeholder.StyleHelper;
import com.evlalio.android.Resource;

public final class LikersActivity extends BaseActivity implements LikersCallback
{
    /**
     * Switches the app bar on the back-stack size: a count of 1 or more hides it, and a count of 0
     * shows it again.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener()
    {
        @Override
        public void onBackStackChanged()
        {
            if (getFragmentManager().getBackStackEntryCount() == 0)
            {
                appBar.setVisibility(View.VISIBLE);
            }
            else
            {
                appBar.setVisibility(View.GONE);
            }
        }
    };
    Toolbar appBar;

    /**
     * Adds the likers fragment for the sequence passed in the intent.
     */
    private void loadSequenceFragment()
    {
        // Reads the id under the same "sequence_id" key that start() writes. If the activity was
        // launched without that extra, null is passed to newInstance.
        addFragment((Fragment) LikersFragment.newInstance(getIntent().getStringExtra("sequence_id")));
    }

    /**
     * Entry point for callers. The id stored here is the value loadSequenceFragment reads back
     * once the activity builds its content.
     */
    public static void start(String id, Context context)
    {
        Intent intent = new Intent(context, LikersActivity.class);
        intent.putExtra("sequence_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_likers);

        appBar = (Toolbar) findViewById(R.id.app_bar);
        appBar.setTitle(R.string.likers_activity_title);
        appBar.setTitleTextColor(StyleHelper.getNavBarLabelColor());

        Drawable drawable = Resource.getImage(R.drawable.toolbar_back_arrow);
        Styles.tintDrawable(drawable, StyleHelper.getNavBarTextColorValue());

        appBar.setNavigationIcon(drawable);
        // The navigation arrow goes through onBackPressed, so it takes the same path as the system
        // back key.
        appBar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                onBackPressed();
            }
        });

        appBar.setBackgroundColor(StyleHelper.getNavBarBackgroundColor());

        loadSequenceFragment();

        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onUserSelected(final User user)
    {
        // Reached through LikersCallback. The user view goes on this activity's fragment manager,
        // so any back-stack entry it adds also hides the app bar through backStackListener.
        VictoriousHelper.showUserFragment(getFragmentManager(), user);
    }
}
