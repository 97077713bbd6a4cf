/*
 * Keeps a view's comment count current. On a SEQUENCE_COMMENTED event for the owner's sequence, it
 * adds one to the stored count, then redraws counts and actions.
 */
package com.daltaro.placeholder;

import com.daltaro.VictoriousHelper;
import com.daltaro.model.Model;

/**
 * Updates the comment count when the sequence is commented on.
 */
class CommentedListener implements Model.ModelListener {

	final AbstractSequenceView owner;

	CommentedListener(AbstractSequenceView owner) {
		this.owner = owner;
	}

	@Override
	public void onModelChanged(Model m, Model.Event e, Object data) {
		if (owner.matchesEvent(e, Model.Event.SEQUENCE_COMMENTED, data)) {
			// Each matching event adds exactly one comment to the local count.
			owner.sequence.getSequenceCounts().setComments(owner.sequence.getSequenceCounts().getComments() + 1);
			owner.refreshCounts();
			owner.refreshActions();
		}
	}

	@Override
	public void onModelFailure(Model m, Model.Event e, Throwable t) {
		// Failures are only logged, and the count stays unchanged.
		VictoriousHelper.logRequestError(t);
	}
}
