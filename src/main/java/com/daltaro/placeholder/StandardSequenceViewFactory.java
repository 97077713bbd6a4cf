/*
 * Factory that returns a new StandardSequenceView on each call, passing context, sequence and
 * parent straight through; ThemeResources maps this type to the "a_" prefix.
 */
package com.daltaro.placeholder;

import android.content.Context;

import com.daltaro.model.Sequence;
import com.daltaro.view.SequenceRenderer;

/**
 * This factory makes {@link com.daltaro.placeholder.StandardSequenceView} instances.
 */
class StandardSequenceViewFactory extends SequenceViewFactory
{

    @Override
    public SequenceRenderer createView (final Context context, final Sequence sequence,
            final SequenceRenderer parent)
    {
        return new StandardSequenceView(context, sequence, parent);
    }

}
