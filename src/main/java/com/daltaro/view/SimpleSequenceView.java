package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.daltaro.model.Sequence;

@SuppressLint("ViewConstructor")
public class SimpleSequenceView extends SequenceRenderer {

	public SimpleSequenceView(Context context, Sequence sequence, boolean autoplay, boolean compact) {
		super(context, sequence, autoplay, compact);
	}

	@Override
	public void bind() {}
}
