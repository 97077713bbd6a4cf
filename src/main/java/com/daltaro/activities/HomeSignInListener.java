package com.daltaro.activities;

import com.creator.machinima.R;
import com.daltaro.net.TrackingRequest;

/**
 * The top navigation home sign in listener.
 */
class HomeSignInListener implements ProgressListener {
    final TopNavHomeActivity activity;

    HomeSignInListener(TopNavHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void closeCreateSheet() {
        activity.hideCreateSheet(activity, activity.screenController.getFab());
    }

    @Override
    public void openCreateSheet() {
        // The sheet is built only when requireLogin returns true.
        if (activity.requireLogin(R.string.msg_register_default, TrackingRequest.Origin.CREATE)) {
            activity.showCreateSheet(activity, activity.screenController.getFab());
        }
    }
}
