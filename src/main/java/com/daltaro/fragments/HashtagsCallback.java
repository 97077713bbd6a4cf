/*
 * Loads the logged-in user's subscribed hashtags into FollowListFragment's hashtag list,
 * cancelling any earlier request first.
 */
package com.daltaro.fragments;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ServiceException;
import com.daltaro.net.Requests;

import java.util.List;

class HashtagsCallback extends RequestCallback {
  HashtagsCallback(FollowListFragment fragment) {
    super(fragment);
  }

  public void onHashtagsLoaded(List<String> data) {
    fragment.hashtagAdapter.setData(data);
    // Every hashtag starts selected after a load.
    fragment.hashtagAdapter.setSelectedAll(true);
    pending = null;
    // An empty list swaps the loading spinner for the no-hashtags message; a failure does the
    // same.
    if (data.size() == 0) {
      fragment.hashtagEmptyView.showContent();
    }
  }

  public void loadHashtags() {
    cancelPending();
    // Requests page 1 only.
    pending = Requests.getSubscribedHashtags(this, 1);
  }

  @Override
  public void onFailure(ServiceException e) {
    VictoriousHelper.logRequestError(e);
    pending = null;
    fragment.hashtagEmptyView.showContent();
  }

  @Override
  public void onFailure(Throwable e) {
    onFailure((ServiceException)e);
  }

  @Override
  public void onSuccess(Object result) {
    onHashtagsLoaded((List<String>)result);
  }
}
