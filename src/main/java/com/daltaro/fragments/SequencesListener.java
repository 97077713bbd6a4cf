/*
 * Receives the first page of a profile's sequences and stores it on the fragment through a weak
 * reference, so a pending request does not keep a closed profile alive. On success it clears the
 * pending field. If the counts and follow check are also done, it hides the spinner and builds the
 * content.
 */
package com.daltaro.fragments;

import android.view.View;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Sequence;

import java.lang.ref.WeakReference;
import java.util.List;

class SequencesListener implements ApiCallback {

  private WeakReference<ProfileFragment> profileRef;

  public SequencesListener(ProfileFragment profile) {
    profileRef = new WeakReference<>(profile);
  }

  public void onSequencesLoaded(List<Sequence> result) {
    ProfileFragment profile = profileRef.get();
    if (profile != null && profile.sequencesRequest != null) {
      profile.sequencesRequest = null;
      profile.sequences = result;

      if (profile.followCountsRequest == null && profile.followCheckRequest == null) {
        profile.loadingPanel.setVisibility(View.GONE);
        profile.showProfileContent();
      }
    }
  }

  @Override
  public void onFailure(ServiceException exception) {
    VictoriousHelper.logRequestError(exception);

    ProfileFragment profile = profileRef.get();
    // A failure only clears the pending field and logs; no content is built here.
    if (profile != null)
      profile.sequencesRequest = null;
  }

  @Override
  public void onFailure(Throwable exception) {
    onFailure((ServiceException) exception);
  }

  @Override
  public void onSuccess(Object value) {
    onSequencesLoaded((List<Sequence>) value);
  }

}
