/*
 * Receives the repost request result for one cell. Failure only logs the error, leaving the
 * sequence marked reposted. Success removes the repost button's click listener, so further taps do
 * nothing.
 */
package com.daltaro.placeholder;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.RequestCallback;
import com.daltaro.callback.ServiceException;

class RepostCallback implements RequestCallback<Object> {

    final RepostClickListener outerListener;
    final StreamItemView owner;

    RepostCallback(RepostClickListener outerListener, StreamItemView owner) {
        this.outerListener = outerListener;
        this.owner = owner;
    }

    @Override
    public void onFailure(ServiceException e) {
        VictoriousHelper.logRequestError(e);
    }

    @Override
    public void onSuccess(Object response) {
        owner.repostButton.setOnClickListener(null);
    }
}
