/*
 * On a SEQUENCE_UNLIKED event for the owner's sequence, marks the sequence unliked, then redraws
 * the view's counts and actions.
 */
package com.daltaro.placeholder;

import com.daltaro.VictoriousHelper;
import com.daltaro.model.Model;

/**
 * Refreshes the view when its sequence is unliked.
 */
class UnlikedListener implements Model.ModelListener {

    final AbstractSequenceView owner;

	UnlikedListener(AbstractSequenceView owner) {
        this.owner = owner;
    }

	@Override
	public void onModelChanged(Model m, Model.Event e, Object data) {
        if (owner.matchesEvent(e, Model.Event.SEQUENCE_UNLIKED, data)) {
            // The sequence updates its own like state first, so the refreshes that follow show the
            // lowered count.
            owner.sequence.unliked();
            owner.refreshCounts();
			owner.refreshActions();
		}
	}

	@Override
	public void onModelFailure(Model m, Model.Event e, Throwable t) {
		VictoriousHelper.logRequestError(t);
	}
}
