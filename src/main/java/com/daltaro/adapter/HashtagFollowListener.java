/*
 * Toggles following for the hashtag on a row's check icon. A logged-out user gets a login dialog
 * instead. Otherwise the row's check flips at once, a follow or unfollow request is sent and an
 * analytics event is logged.
 */
package com.daltaro.adapter;

import android.app.Activity;
import android.view.View;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Model;
import com.daltaro.net.Requests;

class HashtagFollowListener implements View.OnClickListener, ApiCallback<Object> {
    final HashtagItemView itemView;

    HashtagFollowListener(HashtagItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        boolean isLoggedIn = Model.getInstance().isLoggedIn();
        if (!isLoggedIn) {
            VictoriousHelper.showLoginDialog(((Activity) itemView.adapter.ctx).getFragmentManager(), R.string.msg_register_hashtags);
        } else {
            // The new state is computed before setSelected and decides which request and event
            // follow.
            boolean isSelected = !itemView.adapter.isSelected(itemView.position);
            String hashtag = itemView.adapter.get(itemView.position);
            itemView.adapter.setSelected(itemView.position, isSelected);

            AnalyticsTracker eventTracker = VictoriousHelper.createTrackingEvent();
            eventTracker.addPageParam(AnalyticsParam.Context);

            AnalyticsEvent event;
            if (isSelected) {
                Requests.followHashtag(this, hashtag);
                event = AnalyticsEvent.UserDidFollowHashtag;
            } else {
                // Unfollow passes no callback, so onSuccess and its toast come only after a follow
                // request.
                Requests.unfollowHashtag(hashtag);
                event = AnalyticsEvent.UserDidUnfollowHashtag;
            }

            eventTracker.logEventWithParams(event);
        }
    }

    @Override
    public void onFailure(ServiceException error) {
        VictoriousHelper.logRequestError(error);
    }

    /**
     * Reads the tag at the row's current position when the callback arrives.
     */
    @Override
    public void onSuccess(Object data) {
        Styles.showFollowedToast(itemView.adapter.ctx, itemView.adapter.get(itemView.position));
    }
}
