/*
 * Reposts the action sheet's sequence on click and marks the sheet reposted once the request
 * succeeds; a failure is ignored.
 */
package com.daltaro.fragments;

import android.view.View;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;

import java.lang.ref.WeakReference;

class ReloadClickListener implements View.OnClickListener
{

    private final WeakReference<ContentActionSheet> ownerRef;

    ReloadClickListener(ContentActionSheet owner)
    {
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void onClick(View view)
    {
        // The sheet is held weakly, so a click after it has been collected does nothing.
        if (ownerRef.get() != null)
        {
            final ContentActionSheet owner = ownerRef.get();
            VictoriousHelper.repostSequence(owner.activity, owner.sequence, new ApiCallback<Object>()
            {
                @Override
                public void onSuccess(Object object)
                {
                    owner.markReposted();
                }

                @Override
                public void onFailure(ServiceException serviceException)
                {
                }
            });
            // The sheet is dismissed right away, without waiting for the repost. The callback
            // keeps its own strong reference to the sheet until it runs.
            owner.dismissSheet();
        }
    }
}
