/*
 * On click, opens the owner's sequence action together with its comments, then records the cell
 * click.
 */
package com.daltaro.placeholder;

import android.app.Activity;
import android.view.View;

import com.daltaro.VictoriousHelper;

/**
 * Handles clicks on a sequence's action.
 */
public class SequenceActionClickListener implements View.OnClickListener {

	final AbstractSequenceView owner;

	protected SequenceActionClickListener(AbstractSequenceView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		// The owner's context must be an Activity, or this cast throws.
		VictoriousHelper.openWithComments((Activity) owner.getContext(), owner.getSequence().getAction(), owner.getSequence());
		owner.trackCellClick();
	}
}
