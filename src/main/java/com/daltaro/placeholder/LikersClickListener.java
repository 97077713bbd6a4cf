package com.daltaro.placeholder;

import android.view.View;

import com.daltaro.activities.LikersActivity;

/**
 * Opens the list of users who liked the sequence.
 */
public class LikersClickListener implements View.OnClickListener {

	final AbstractSequenceView owner;

	protected LikersClickListener(AbstractSequenceView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		// Uses the clicked view's context to launch, so no Activity cast is needed.
		LikersActivity.start(owner.getSequence().getId(), v.getContext());
    }
}
