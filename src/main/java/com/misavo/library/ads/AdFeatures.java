/*
 * An immutable set of enabled skin features that answers membership questions.
 */
package com.misavo.library.ads;

import java.util.EnumSet;
import java.util.Set;

/**
 * The set of skin features enabled for an ad.
 */
public class AdFeatures {
    private final Set<AdFeature> enabled;

    public AdFeatures(Set<AdFeature> enabled) {
        // The given set is copied into a new EnumSet, so later changes to the caller's set do not
        // affect this object.
        this.enabled = EnumSet.noneOf(AdFeature.class);
        this.enabled.addAll(enabled);
    }

    public boolean isEnabled(AdFeature feature) {
        return enabled.contains(feature);
    }
}
