/*
 * Maps speed strings to constants for Jackson in both directions, with UNKNOWN as the fallback for
 * any string that has no exact match.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.daltaro.imaging.DebugLog;

/**
 * Speed values with their string forms.
 */
public enum Speed
{
    SLOW("0.5"),
    NORMAL("1"),
    FAST("2"),
    /**
     * Shares "1" with NORMAL, but fromValue skips UNKNOWN, so "1" always reads as NORMAL and an
     * UNKNOWN written out reads back as NORMAL.
     */
    UNKNOWN("1");

    private static final String TAG = "Victorious:" + Speed.class.getName();

    private String value;

    Speed(String value)
    {
        this.value = value;
    }

    @JsonCreator
    public static Speed forValue(String value)
    {
        // Null or empty input only adds a warning here; fromValue still runs and logs an error as
        // well.
        if (value == null || value.isEmpty())
        {
            DebugLog.warn(TAG, "Null or empty speed value");
        }
        return fromValue(value);
    }

    public static Speed fromValue(String value)
    {
        for (Speed candidate : Speed.values())
        {
            // Exact string match: "0.5" gives SLOW, but "0.50" or null gives UNKNOWN after the
            // error log.
            if (candidate != UNKNOWN && candidate.value.equals(value))
            {
                return candidate;
            }
        }
        DebugLog.error(TAG, "Unknown speed value: " + value);
        return UNKNOWN;
    }

    public String getValue()
    {
        return value;
    }

    @JsonValue
    public String toValue()
    {
        return value;
    }
}
