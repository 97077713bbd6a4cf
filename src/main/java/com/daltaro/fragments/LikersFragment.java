/*
 * Lists the users who liked one sequence, with a follow toggle on each row. The sequence id comes
 * from the arguments set by newInstance and is read in onAttach, along with the host activity as
 * LikersCallback. onDataLoad then shows the progress overlay and requests the first page. The
 * reply builds a new adapter, and follow or unfollow replies update the tapped user and redraw
 * through that adapter.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.LikersRecyclerAdapter;
import com.daltaro.adapter.UserActionListener;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.User;
import com.daltaro.model.Users;
import com.daltaro.net.Requests;

public class LikersFragment extends BaseFragment
{
    /**
     * Replaced on every successful load; the follow callbacks redraw whichever adapter is current.
     */
    LikersRecyclerAdapter adapter;
    RecyclerView likersList;
    FrameLayout progressContainer;
    LikersCallback callback;
    private RecyclerView.LayoutManager layoutManager;
    private String sequenceId;
    /**
     * Both outcomes hide the progress overlay; a failure also shows a toast.
     */
    private ApiCallback<Users> usersCallback = new ApiCallback<Users>()
    {
        @Override
        public void onSuccess(Users result)
        {
            onUsersLoaded(result);
        }

        public void onUsersLoaded(Users users)
        {
            //Set data in adapter
            adapter = new LikersRecyclerAdapter(likerListener, users.getUsers());

            likersList.setAdapter(adapter);
            //Set progress invisible
            progressContainer.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(ServiceException exception)
        {
            VictoriousHelper.logRequestError(exception);
            Toast.makeText(getActivity(), "Likers list couldn't be downloaded", Toast.LENGTH_LONG).show();
            progressContainer.setVisibility(View.GONE);
        }
    };
    /**
     * Picks follow or unfollow from the user's current flag, which changes only after the server
     * confirms.
     */
    UserActionListener likerListener = new UserActionListener()
    {
        @Override
        public void onFollowClicked(User user)
        {
            if (user.isFollowing())
            {
                unfollowUser(user);
            }
            else
            {
                followUser(user);
            }
        }

        @Override
        public void onUserClicked(User user)
        {
            // Forwards the tap to the host activity set in onAttach.
            callback.onUserSelected(user);
        }
    };

    /**
     * Stores the id under 'sequence_id', the key onAttach reads back.
     */
    public static LikersFragment newInstance(String sequenceId)
    {
        LikersFragment fragment = new LikersFragment();
        Bundle args = new Bundle();
        args.putString("sequence_id", sequenceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.fragment_likers, container, false);
        likersList = (RecyclerView) contentView.findViewById(R.id.likers_list);

        progressContainer = (FrameLayout) contentView.findViewById(R.id.progress_container);

        return contentView;
    }

    @Override
    protected void onDataLoad(Bundle savedInstanceState)
    {
        // Relies on createContentView having set likersList and progressContainer.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        likersList.setLayoutManager(layoutManager);
        progressContainer.setVisibility(View.VISIBLE);
        // Requests page 0 only.
        Requests.sequenceLikers(usersCallback, sequenceId, 0);
    }

    private void followUser(User user)
    {
        Requests.followUsers("likers", new FollowUserCallback(this, user), user.getId());
    }

    private void unfollowUser(User user)
    {
        Requests.removeFollowUser(new UnfollowUserCallback(this, user), user.getId());
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement LikersCallback fails here with a message naming the
            // activity.
            callback = (LikersCallback) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement LikersCallback");
        }
        // Expects the arguments set by newInstance.
        sequenceId = getArguments().getString("sequence_id");
    }
}
