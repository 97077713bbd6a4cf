/*
 * Produces compact stream cells: createView returns a new CompactStreamItemView given this
 * factory, the context, the sequence and the renderer.
 */
package com.daltaro.placeholder;

import android.content.Context;

import com.daltaro.model.Sequence;
import com.daltaro.view.SequenceRenderer;

public class CompactStreamItemFactory extends SequenceViewFactory {

    @Override
    public SequenceRenderer createView(Context context, Sequence sequence, SequenceRenderer renderer) {
        return new CompactStreamItemView(this, context, sequence, renderer);
    }

}
