/*
 * Enum of media kinds that Jackson reads through forValue and writes through toValue.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.daltaro.imaging.DebugLog;

public enum MediaType
{
    image,
    video,
    sticker,
    unknown;

    private static final String TAG = "Victorious:" + MediaType.class.getName();

    /**
     * Matches the constant name case-sensitively. "video" gives video, while "Video" or "gif" log
     * an error and give unknown. Null or "" log a warning and give null rather than unknown.
     */
    @JsonCreator
    public static MediaType forValue(String value)
    {
        MediaType type;
        if (value == null || value.isEmpty())
        {
            DebugLog.warn(TAG, "Null or empty media type");
            type = null;
        }
        else
        {
            try
            {
                type = valueOf(value);
            }
            catch (IllegalArgumentException e)
            {
                DebugLog.error(TAG, "Unknown media type value: " + value);
                type = unknown;
            }
        }
        return type;
    }

    /**
     * Returns the constant name because toString is not overridden, so forValue reads the written
     * value back unchanged.
     */
    @JsonValue
    public String toValue()
    {
        return this.toString();
    }
}
