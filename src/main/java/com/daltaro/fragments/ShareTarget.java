/*
 * Share destinations whose toString returns a lowercase label, such as facebook.
 */
package com.daltaro.fragments;

public enum ShareTarget {
    DEFAULT("default"), FACEBOOK("facebook"), TWITTER("twitter");

    private final String label;

    ShareTarget(final String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
