/*
 * Pairs a string resource, resolved to text once at construction, with a color; toString returns
 * the label so adapters display it.
 */
package com.daltaro.activities;

import com.evlalio.android.Resource;

class LabeledOption {
    public final String label;
    public final int color;

    public LabeledOption(int label, int color) {
        this.label = Resource.getString(label);
        this.color = color;
    }

    @Override
    public String toString() {
        return label;
    }
}
