/*
 * Toggles a like from a stream cell and holds the cell strongly, not weakly. A logged-out user
 * gets a login dialog, which needs the clicked view's context to be an Activity. Otherwise the
 * local like state flips and the matching request is sent. Then counts and the like icon are
 * refreshed, the click is tracked and a toast confirms.
 */
package com.daltaro.placeholder;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.VictoriousHelper;
import com.daltaro.model.Model;
import com.daltaro.net.Requests;

class LikeClickListener implements View.OnClickListener {

    final StreamItemView owner;

    LikeClickListener(StreamItemView streamItem) {
        owner = streamItem;
    }

    @Override
    public void onClick(View v) {

        if (!Model.getInstance().isLoggedIn())
            VictoriousHelper.showLoginDialog(((Activity) v.getContext()).getFragmentManager(), R.string.msg_register_like);

        else {

            int msgId;
            if (owner.sequence.isLiked()) {
                owner.sequence.unliked();
                msgId = R.string.unliked;
                Requests.unlikeSequence(owner.getSequence().getId());
            } else {
                owner.sequence.liked();
                msgId = R.string.liked;
                Requests.likeSequence(owner.getSequence().getId());
            }

            owner.refreshCounts();
            owner.refreshActions();
            owner.trackCellClick();

            Toast.makeText(AppToolkit.getInstance().getContext(), msgId, Toast.LENGTH_SHORT).show();
        }
    }
}
