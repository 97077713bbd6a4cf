package com.daltaro.fragments;

import android.view.View;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;

import java.lang.ref.WeakReference;

/**
 * Receives the follow-check reply for a ProfileFragment. It holds the fragment weakly so a pending
 * request does not keep it alive.
 */
class FollowCheckListener implements ApiCallback {

  private WeakReference<ProfileFragment> profileRef;

  public FollowCheckListener (ProfileFragment profile) {
    profileRef = new WeakReference<>(profile);
  }

  public void onFollowChecked (Boolean result) {
    ProfileFragment profile = profileRef.get();
    // Ignored unless the check is still pending. If the other two requests are already done, this
    // reply triggers the content build.
    if (profile != null && profile.followCheckRequest != null) {
      profile.followCheckRequest = null;
      profile.isFollowing = result;

      if (profile.sequencesRequest == null && profile.followCountsRequest == null) {
        profile.loadingPanel.setVisibility(View.GONE);
        profile.showProfileContent();
      }
    }
  }

  @Override
  public void onFailure (ServiceException exception) {
    VictoriousHelper.logRequestError(exception);

    ProfileFragment profile = profileRef.get();
    // A failed check ends like an answered one that keeps the follow state as it was, so the last
    // of the three requests still builds the content.
    if (profile != null) onFollowChecked(profile.isFollowing);
  }

  @Override
  public void onFailure (Throwable exception) {
    // Any failure that is not a ServiceException makes this cast throw.
    onFailure((ServiceException)exception);
  }

  @Override
  public void onSuccess (Object value) {
    onFollowChecked((Boolean)value);
  }

}
