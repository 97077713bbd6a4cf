/*
 * Maps a lowercase JSON type string onto an enum constant by its stored value and writes the
 * constant back as that value.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.daltaro.imaging.DebugLog;

public enum Type {
    MEDIA("media"),
    PATH("path"),
    URL("url"),
    NONE("none"),
    TEXT("text"),

    // Fallback for unrecognized values; serialized as "media".
    UNKNOWN("media");

    private static final String TAG = "Victorious:" + Type.class.getName();
    private String mValue;

    Type(String value) {
        mValue = value;
    }

    @JsonCreator
    public static Type forValue(String v) {
        if (v == null || v.isEmpty()) {
            DebugLog.debug(TAG, "Null or empty type value");
            return UNKNOWN;
        }
        Type[] values = values();
        // Matching is exact and case-sensitive, so "url" gives URL but "URL" gives UNKNOWN;
        // UNKNOWN is skipped, so "media" always resolves to MEDIA.
        for (Type type : values) {
            if (type != UNKNOWN && type.mValue.equals(v)) {
                return type;
            }
        }
        DebugLog.error(TAG, "Unknown type value: " + v);
        return UNKNOWN;
    }

    @JsonValue
    public String toValue() {
        return mValue;
    }
}
