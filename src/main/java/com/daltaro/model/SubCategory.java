/*
 * Maps a sub-category string to an enum by exact, case-sensitive name and writes it back as that
 * same name.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.daltaro.imaging.DebugLog;

public enum SubCategory {

    meme, secret, unknown;

    private static final String TAG = "Victorious:" + SubCategory.class.getName();

    @JsonCreator
    public static SubCategory forValue(String v) {
        // Both a missing value and an unrecognised one end as unknown, so forValue never returns
        // null, unlike StreamContentType.
        if (v == null || v.isEmpty()) {
            DebugLog.verbose(TAG, "Null or empty SubCategory value");
            return unknown;
        }

        try {
            return SubCategory.valueOf(v);
        } catch (IllegalArgumentException e) {
            DebugLog.error(TAG, "Unknown SubCategory value: " + v);
            return unknown;
        }
    }

    @JsonValue
    public String toValue() {
        return toString();
    }
}
