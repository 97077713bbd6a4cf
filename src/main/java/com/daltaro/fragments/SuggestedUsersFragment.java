/*
 * Shows the suggested-users step of login and registration. It has a creator header, styling from
 * a serialized screen definition, and a list of users filled through a discovery request. The host
 * activity must implement ReadyCallback, which onAttach checks, and finishStep hands control back
 * to it. Each resume shows the spinner, hides the list and sends the discovery request through a
 * UserListCallback built with this fragment. showUsers then installs the adapter.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Model;
import com.daltaro.model.Owner;
import com.daltaro.model.Screen;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.StyleHelper;

import java.util.List;

public class SuggestedUsersFragment extends BaseFragment
{
    /**
     * Set in onAttach from the host activity.
     */
    private ReadyCallback callback;

    private Activity activity;

    private LinearLayout rootLayout;

    private TextView mainText;

    private TextView creatorName;

    private ImageView creatorImage;

    private ListView userList;

    private ProgressBar progressBar;

    private SuggestedUserAdapter adapter;

    /**
     * Created with the fragment and reused for the request on every resume.
     */
    private UserListCallback discoverCallback = new UserListCallback(this);

    /**
     * Package-visible because SuggestedUserAdapter reads it for row styling. It stays null when no
     * arguments were given.
     */
    Screen.LoginAndRegistrationScreen.SuggestedUsersScreen screen;

    public static SuggestedUsersFragment newInstance(Screen.LoginAndRegistrationScreen.SuggestedUsersScreen screen)
    {
        Bundle arguments = new Bundle();
        // Passed as a Serializable argument so the screen survives fragment recreation.
        arguments.putSerializable("screen", screen);

        SuggestedUsersFragment vicFragment = new SuggestedUsersFragment();
        vicFragment.setArguments(arguments);

        return vicFragment;
    }

    public void finishStep()
    {
        callback.onReady();
    }

    @Override
    protected void onFragmentCreate(Bundle savedState)
    {
        super.onFragmentCreate(savedState);
        if (getArguments() != null)
            screen = (Screen.LoginAndRegistrationScreen.SuggestedUsersScreen)getArguments().getSerializable("screen");

        activity = getActivity();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
    {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_suggested_users, null);
        mainText = (TextView) rootLayout.findViewById(R.id.fragment_suggested_users_main_text);
        creatorName = (TextView) rootLayout.findViewById(R.id.fragment_suggested_users_creator_name);
        creatorImage = (ImageView) rootLayout.findViewById(R.id.fragment_suggested_users_creator_image);
        userList = (ListView) rootLayout.findViewById(R.id.fragment_suggested_users_list);
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.fragment_suggested_users_progress_bar);

        Owner owner = Model.getInstance().getInitData().getOwner();

        // The creator header stays empty when init data has no owner.
        if (owner != null)
        {
            Styles.loadImage(creatorImage, owner.getProfileImage(), Styles.avatarSize);

            creatorName.setText(owner.getName());
        }

        // Without a screen the layout keeps its default look.
        if (screen != null)
        {
            StyleHelper.applyBackground(rootLayout, screen.getBackground());

            StyleHelper.applyFont(mainText, screen.getPromptFont(), screen.getPromptColor());
            mainText.setText(screen.getPrompt());

            StyleHelper.applyFont(creatorName, screen.getCreatorFont(), screen.getCreatorColor());
        }

        return rootLayout;
    }

    public void showUsers(List<User> usersList)
    {
        // A new adapter is built on each call, replacing any earlier rows.
        adapter = new SuggestedUserAdapter(this, activity, R.layout.adapter_suggested_users, usersList);
        userList.setAdapter(adapter);

        // With an empty result the spinner stays up and the list stays hidden, as onResume left
        // them.
        if (!usersList.isEmpty())
        {
            userList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            callback = (ReadyCallback) activity;
        }
        catch (ClassCastException e)
        {
            // Fails fast when the fragment is attached to an activity that does not implement
            // ReadyCallback.
            throw new ClassCastException(activity.toString() + " must implement SuggestedUsersCallback");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reset on every resume so the spinner shows until showUsers receives a non-empty list.
        progressBar.setVisibility(View.VISIBLE);
        userList.setVisibility(View.GONE);

        Requests.suggestedUserDiscover(discoverCallback);
    }
}
