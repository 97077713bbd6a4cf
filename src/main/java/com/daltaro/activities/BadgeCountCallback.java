/*
 * Receives an unread count from an asynchronous request, stores it on the owning
 * TopNavHomeActivity, then asks that activity to redraw its badge.
 */
package com.daltaro.activities;

import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;

class BadgeCountCallback implements ApiCallback<Integer>
{
    final TopNavHomeActivity activity;

    BadgeCountCallback(TopNavHomeActivity activity)
    {
        this.activity = activity;
    }

    public void updateBadgeCount(Integer unread)
    {
        // A null count is stored as zero, so the badge field never holds null.
        if (unread == null)
        {
            activity.unreadCount = 0;
        }
        else
        {
            activity.unreadCount = unread;
        }

        activity.updateUnreadBadge();
    }

    @Override
    public void onFailure(ServiceException error)
    {
        // Failure stores -1, which keeps it apart from a real count of zero.
        activity.unreadCount = -1;
        activity.updateUnreadBadge();
    }

    @Override
    public void onSuccess(Integer data)
    {
        updateBadgeCount(data);
    }
}
