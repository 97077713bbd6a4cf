/*
 * Delivers messages to a VideoPage through a weak reference, so a queued message does not keep the
 * page alive; code 0 recreates the page and code 1 fills in the sequence banner.
 */
package com.daltaro.activities;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class VideoPageHandler extends Handler
{
    private WeakReference<VideoPage> pageRef;

    VideoPageHandler(VideoPage page)
    {
        this.pageRef = new WeakReference<VideoPage>(page);
    }

    @Override
    public void handleMessage(Message message)
    {
        VideoPage page = pageRef.get();
        // Messages that arrive after the page has been collected are dropped.
        if (page == null) return;

        switch (message.what)
        {
            case 0:
                page.recreate();
                break;

            case 1:
                page.populateSequenceBanner();
                break;

            default:
                break;
        }
    }
}
