/*
 * A SequenceRenderer that adds nothing: it passes its arguments to the parent constructor, and its
 * bind step is empty.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.daltaro.model.Sequence;

@SuppressLint("ViewConstructor")
public class SimpleSequenceView extends SequenceRenderer {

	public SimpleSequenceView(Context context, Sequence sequence, boolean expandedLayout, boolean compact) {
		super(context, sequence, expandedLayout, compact);
	}

	@Override
	public void bind() {}
}
