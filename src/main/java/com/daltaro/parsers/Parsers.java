/*
 * Turns backend response strings into ApiResponse objects in two passes: the envelope is read
 * first, then its payload is read again into the type the caller asked for. All reads share one
 * configured ObjectMapper, and every failure surfaces as a ParseException naming the target class.
 */
package com.daltaro.parsers;

import com.daltaro.net.ApiResponse;
import com.evlalio.util.DataParser;
import com.evlalio.util.ParseException;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * Parsers of the backend's JSON responses.
 */
public final class Parsers
{
    /**
     * Binds fields directly, since most model classes have getters only, and skips keys the
     * classes don't declare.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private Parsers()
    {
    }

    /**
     * A parser that reads the response envelope and sets its data from the payload: a list of
     * clazz for an array, else one clazz (a Map for Map.class).
     */
    @SuppressWarnings("unchecked")
    public static <U, V> DataParser<U, V> getDataParser(Class<?> clazz)
    {
        // The cast changes only the generic view: the object is always a ResponseParser taking a
        // String and returning ApiResponse<Object>, so U and V must be chosen to match or a
        // ClassCastException appears later at the caller.
        return (DataParser<U, V>) new ResponseParser(clazz);
    }

    /**
     * "true" or "1" (any case) is true; anything else, "null" included, is false.
     */
    public static Boolean parseBoolean(String value)
    {
        // "TRUE" or "True" gives true, but "01" or " 1" gives false; a null value gives false
        // because both checks are called on the constants.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static class ResponseParser implements DataParser<ApiResponse<Object>, String>
    {
        private final Class<?> clazz;

        ResponseParser(Class<?> clazz)
        {
            this.clazz = clazz;
        }

        @Override
        @SuppressWarnings("unchecked")
        public ApiResponse<Object> parse(String data)
        {
            try
            {
                // ApiResponse is read raw, so data starts unset and the payload is kept as a tree
                // for the second pass.
                final ApiResponse<Object> response = MAPPER.readValue(data, ApiResponse.class);
                final JsonNode payload = response.getPayload();
                // An error response's payload is not read: the request fails on the error code.
                if (response.getError() == 0 && payload != null && !payload.isNull())
                {
                    // The payload's shape picks the target: an array of objects with clazz User
                    // becomes List<User>, while a single object becomes one User.
                    final JavaType type = payload.isArray()
                            ? MAPPER.getTypeFactory().constructCollectionType(List.class, clazz)
                            : MAPPER.getTypeFactory().constructType(clazz);
                    // Binds from the tree already parsed, so the original string is not parsed a
                    // second time.
                    response.setData(MAPPER.readerFor(type).readValue(payload));
                }
                return response;
            }
            catch (IOException | RuntimeException e)
            {
                // RuntimeException is caught as well, so unchecked binding errors also reach
                // callers as a ParseException with the cause attached.
                throw new ParseException("Cannot parse the response as " + clazz.getSimpleName(), e);
            }
        }
    }
}
