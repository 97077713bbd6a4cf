/*
 * On a SEQUENCE_LIKED event for the owner's sequence, marks the sequence liked, then redraws the
 * view's counts and actions.
 */
package com.daltaro.placeholder;

import com.daltaro.VictoriousHelper;
import com.daltaro.model.Model;

/**
 * Refreshes the view when its sequence is liked.
 */
class LikedListener implements Model.ModelListener {

	final AbstractSequenceView owner;

	LikedListener(AbstractSequenceView owner) {
        this.owner = owner;
    }

	@Override
	public void onModelChanged(Model m, Model.Event e, Object data) {
		if (owner.matchesEvent(e, Model.Event.SEQUENCE_LIKED, data)) {
            // The sequence updates its own like state first, so the refreshes that follow read the
            // new values.
            owner.sequence.liked();
			owner.refreshCounts();
			owner.refreshActions();
		}
	}

	@Override
	public void onModelFailure(Model m, Model.Event e, Throwable t) {
		VictoriousHelper.logRequestError(t);
	}
}
