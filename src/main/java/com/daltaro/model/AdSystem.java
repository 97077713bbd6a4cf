/*
 * Wraps the AdSystemType enum, which reads ad system names from JSON. Since the enum declares only
 * unknown, every value, null included, ends as unknown.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.daltaro.imaging.DebugLog;

/**
 * An ad system listed by the template.
 */
public class AdSystem extends Entity
{
    private static final long serialVersionUID = -1842036717455120870L;

    public enum AdSystemType
    {
        unknown;

        private static final String TAG = "Victorious:" + AdSystemType.class.getName();

        @JsonCreator
        public static AdSystemType forValue(String v)
        {
            try
            {
                // valueOf throws NullPointerException for null and IllegalArgumentException for
                // undeclared names; both are caught, logged and mapped to unknown.
                return AdSystemType.valueOf(v);
            }
            catch (IllegalArgumentException | NullPointerException e)
            {
                DebugLog.error(TAG, "Unknown ad system value: " + v);
                return unknown;
            }
        }

        @JsonValue
        public String toValue()
        {
            // Writes the constant's name, the same string forValue accepts, so a value survives a
            // round trip.
            return toString();
        }
    }
}
