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
    public void hideLoading() {
        activity.decorateView(activity, activity.screenController.getFab());
    }

    @Override
    public void showLoading() {
        // The view is rebuilt only when requireLogin returns true. Otherwise the decorated loading
        // state stays in place.
        if (activity.requireLogin(R.string.msg_register_default, TrackingRequest.Origin.CREATE)) {
            activity.initView(activity, activity.screenController.getFab());
        }
    }
}
