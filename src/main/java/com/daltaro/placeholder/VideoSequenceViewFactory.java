/*
 * Factory that builds a StreamItemView for each sequence; ThemeResources maps this factory type to
 * the "c_" style prefix.
 */
package com.daltaro.placeholder;

import android.content.Context;

import com.daltaro.model.Sequence;
import com.daltaro.view.SequenceRenderer;

class VideoSequenceViewFactory extends SequenceViewFactory
{

    @Override
    public SequenceRenderer createView (final Context context, final Sequence sequence,
            final SequenceRenderer parent)
    {
        return new StreamItemView(context, sequence, parent);
    }

}
