package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.daltaro.imaging.DebugLog;

/**
 * A list of the sign in options supported in the application.
 */
public enum SignInOption
{
    email,

    facebook,

    twitter,

    unknown;

    /**
     * Parses sign-in option names from JSON. Enum names are lowercase so that they match the wire
     * strings exactly.
     */
    private static final String TAG = "Victorious:" + SignInOption.class.getName();

    /**
     * Maps the contents of a string into an enumeration object.
     *
     * @param value   The string to be mapped
     * @return        The enumeration object identified by value. SignInOption.unknown is defined
     * as the return value in case value doesn't identify a valid SignInOption.
     */
    @JsonCreator
    public static SignInOption forValue(String value)
    {
        SignInOption result;
        // valueOf is case-sensitive and throws on a name it does not know. Catching that
        // exception, and checking null or empty before the call, means this method never throws:
        // every bad input becomes unknown.
        if (value != null && !value.isEmpty())
        {
            try
            {
                result = SignInOption.valueOf(value);
            }
            catch (IllegalArgumentException e)
            {
                DebugLog.error(TAG, "Unknown signinoption value: " + value);
                result = SignInOption.unknown;
            }
        }
        else
        {
            DebugLog.warn(TAG, "Null or empty signinoption value");
            result = SignInOption.unknown;
        }
        return result;
    }

    /**
     * Returns the string representation of this object.
     *
     * @return   The string value for this object
     */
    @JsonValue
    public String toValue()
    {
        // toString returns the enum name by default, which is also what forValue accepts, so the
        // value round-trips.
        return toString();
    }
}
