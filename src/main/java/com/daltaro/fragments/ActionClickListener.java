/*
 * Shares the owning action sheet's sequence on click, holding the sheet only weakly so the
 * listener does not keep it alive; once the sheet is collected, clicks do nothing.
 */
package com.daltaro.fragments;

import android.view.View;

import com.daltaro.VictoriousHelper;

import java.lang.ref.WeakReference;

class ActionClickListener implements View.OnClickListener
{
    private final WeakReference<ContentActionSheet> ownerRef;

    ActionClickListener(ContentActionSheet owner)
    {
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void onClick(View view)
    {
        if (ownerRef.get() != null)
        {
            ContentActionSheet owner = ownerRef.get();
            VictoriousHelper.shareSequence(owner.activity, owner.sequence);
        }
    }
}
