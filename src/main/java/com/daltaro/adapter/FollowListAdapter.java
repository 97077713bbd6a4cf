/*
 * Pages a user's followers or following list into the inherited user list, one PAGE_SIZE page per
 * request. Scrolling near the bottom, or a call to loadMore, starts loadPage, and the request
 * reports back to this adapter as its ApiCallback. A successful response appends the users,
 * advances the page and clears pendingRequest. pendingRequest and endReached together gate new
 * loads, and an optional external callback receives each loaded page or the failure.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.daltaro.Config;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.User;
import com.daltaro.model.Users;
import com.daltaro.net.Requests;
import com.daltaro.view.FollowUserView;
import com.evlalio.util.Cancellable;

import java.util.List;

/**
 * Followers or following list that pages in more users as the list scrolls.
 */
public class FollowListAdapter extends UserListAdapter implements AbsListView.OnScrollListener, ApiCallback {
    private static final int PAGE_SIZE = Config.PAGE_SIZE;
    /**
     * The next page to request, starting at 1; it advances only on success.
     */
    private int page = 1;
    /**
     * Set from the size of the last page loaded; only onScroll checks it, so loadMore still
     * requests after the end.
     */
    private boolean endReached;
    /**
     * Fixed at construction; chooses the following endpoint when true and the followers endpoint
     * when false.
     */
    private final boolean following;
    private final User user;
    /**
     * Non-null while a request is in flight; cleared only on success or failure, which is what
     * allows the next load.
     */
    private Cancellable pendingRequest;
    private ApiCallback<List<User>> callback;
    private final String referrer;

    public FollowListAdapter(Context ctx, User user, List<User> users, boolean following, String referrer) {
        super(ctx, users);
        this.following = following;
        this.user = user;
        this.referrer = referrer;
    }

    private void loadPage(int p) {
        if (following) {
            pendingRequest = Requests.getFollowingForUser(this, user.getId(), p, PAGE_SIZE);
        } else {
            pendingRequest = Requests.getFollowersForUser(this, user.getId(), p, PAGE_SIZE);
        }
    }

    @Override
    public View bindView(View convertView, User user) {
        FollowUserView view;
        if (convertView == null) {
            // New rows get this adapter and the shared tools; reused rows are cast unchecked, so
            // only FollowUserView rows may come back.
            view = new FollowUserView(ctx, this, tools);
        } else {
            view = (FollowUserView) convertView;
        }
        view.setFollowTrackingReferrer(referrer);
        view.setUser(user);
        return view;
    }

    public void loadMore() {
        // A request already in flight blocks a new one, so the same page is never requested twice.
        if (pendingRequest == null) {
            loadPage(page);
        }
    }

    public void setCallback(ApiCallback<List<User>> callback) {
        this.callback = callback;
    }

    public void onUsersLoaded(Users users) {
        page++;
        pendingRequest = null;
        List<User> data = users.getUsers();
        // A short page marks the end; an exactly full final page costs one more empty request.
        endReached = data.size() < PAGE_SIZE;
        addAll(data);
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    @Override
    public void onFailure(ServiceException e) {
        // The page number was not advanced, so the next scroll or loadMore retries the same page.
        pendingRequest = null;
        if (callback != null) {
            callback.onFailure(e);
        } else {
            VictoriousHelper.logRequestError(e);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // Assumes every failure is a ServiceException; any other Throwable raises
        // ClassCastException here.
        onFailure((ServiceException) t);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads when within 5 rows of the bottom, ignoring the initial layout pass and stopping
        // once the end is reached or a request is pending.
        if (firstVisibleItem >= 1 && totalItemCount > 1 && pendingRequest == null && !endReached
                && totalItemCount - visibleItemCount <= firstVisibleItem + 5) {
            loadPage(page);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onSuccess(Object data) {
        // Unchecked cast: the success payload must be a Users object, or ClassCastException is
        // raised.
        onUsersLoaded((Users) data);
    }
}
