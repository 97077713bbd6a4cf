/*
 * Maps the JSON stream content type string to an enum by exact, case-sensitive name and writes it
 * back as that same name.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.daltaro.imaging.DebugLog;

public enum StreamContentType {

    stream, content, unknown;

    private static final String TAG = "Victorious:" + StreamContentType.class.getName();

    @JsonCreator
    public static StreamContentType forValue(String v) {
        // Null or empty gives null, not unknown, unlike an unrecognised name such as "Stream",
        // which gives unknown.
        if (v == null || v.isEmpty()) {
            DebugLog.info(TAG, "Null or empty stream content type");
            return null;
        }

        try {
            return StreamContentType.valueOf(v);
        } catch (IllegalArgumentException e) {
            DebugLog.error(TAG, "Unknown stream content type: " + v);
            return unknown;
        }
    }

    @JsonValue
    public String toValue() {
        return toString();
    }
}
