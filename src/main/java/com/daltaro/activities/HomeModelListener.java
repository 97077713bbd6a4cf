/*
 * Reacts to model events for TopNavHomeActivity: on NOTIFICATION_ACCESSED it sets the activity's
 * unread count to zero and then calls updateUnreadBadge, while every other event and every model
 * failure is ignored.
 */
package com.daltaro.activities;

import com.daltaro.model.Model;

/**
 * The top navigation home model listener.
 */
class HomeModelListener implements Model.ModelListener {
    final TopNavHomeActivity activity;

    HomeModelListener(TopNavHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModelChanged(Model model, Model.Event event, Object data) {
        switch (event) {
            case NOTIFICATION_ACCESSED:
                activity.unreadCount = 0;
                activity.updateUnreadBadge();
                break;
        }
    }

    @Override
    public void onModelFailure(Model model, Model.Event event, Throwable data) {
    }
}
