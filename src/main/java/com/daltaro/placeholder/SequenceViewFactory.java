/*
 * Abstract factory whose single method builds a SequenceRenderer for a sequence, given a context
 * and a parent renderer.
 */
package com.daltaro.placeholder;

import android.content.Context;

import com.daltaro.model.Sequence;
import com.daltaro.view.SequenceRenderer;

/**
 * This is a view generator.
 */
public abstract class SequenceViewFactory
{

    public abstract SequenceRenderer createView (final Context context, final Sequence sequence, final SequenceRenderer parent);

}
