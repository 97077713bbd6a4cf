/*
 * Pairs an index with an ad source and a position that starts at 0. The reset method does nothing
 * here, so subclasses can override it.
 */
package com.misavo.library.request;

import com.misavo.library.model.AdSource;

public class RequestSlot {
    protected int index;
    protected int position = 0;
    protected AdSource source;

    public RequestSlot(final int index, final AdSource source) {
        this.source = source;
        this.index = index;
    }

    public AdSource getSource() {
        return source;
    }

    public void reset() {
        // Nothing to reset by default.
    }
}
