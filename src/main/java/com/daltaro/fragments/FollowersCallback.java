/*
 * Receives the first page of the follower list for FollowListFragment and updates its empty view
 * from the outcome.
 */
package com.daltaro.fragments;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.User;
import com.evlalio.util.Utils;

import java.util.List;

/**
 * Handles the first followers request started by loadFollowersIfEmpty.
 */
class FollowersCallback implements ApiCallback {
  final FollowListFragment fragment;

  FollowersCallback(FollowListFragment fragment) {
    this.fragment = fragment;
  }

  public void onFollowersLoaded(List<User> result) {
    // Detaching first means later pages the adapter loads do not report here.
    fragment.followAdapter.setCallback(null);
    // A non-empty result needs nothing here, because the ListView hides its empty view once rows
    // exist.
    if (Utils.isEmpty(result)) {
      fragment.emptyView.showContent();
    }
  }

  @Override
  public void onFailure(ServiceException e) {
    // A failure shows the no-followers message rather than leaving the spinner running.
    fragment.followAdapter.setCallback(null);
    VictoriousHelper.logRequestError(e);
    fragment.emptyView.showContent();
  }

  @Override
  public void onFailure(Throwable e) {
    onFailure((ServiceException)e);
  }

  @Override
  public void onSuccess(Object result) {
    onFollowersLoaded((List<User>)result);
  }
}
