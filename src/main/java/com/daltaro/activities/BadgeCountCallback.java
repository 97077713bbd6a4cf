package com.daltaro.activities;

import com.daltaro.callback.ServiceCallback;
import com.daltaro.callback.ServiceException;

class BadgeCountCallback implements ServiceCallback
{
    final TopNavHomeActivity activity;

    BadgeCountCallback(TopNavHomeActivity activity)
    {
        this.activity = activity;
    }

    public void updateBadgeCount(Integer unread)
    {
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
        activity.unreadCount = -1;
        activity.updateUnreadBadge();
    }

    @Override
    public void onFailure(Throwable t)
    {
        onFailure((ServiceException) t);
    }

    @Override
    public void onSuccess(Object data)
    {
        updateBadgeCount((Integer)data);
    }
}
