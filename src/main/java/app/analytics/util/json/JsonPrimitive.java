/*
 * Scalar JSON value holding a string, an int or a long; it serves both as a printed value and as
 * the source of object keys.
 */
package app.analytics.util.json;

import org.json.JSONObject;

public class JsonPrimitive {
    private final Object value;

    public JsonPrimitive(String value) {
        this.value = value;
    }

    public JsonPrimitive(int value) {
        this.value = value;
    }

    public JsonPrimitive(long value) {
        this.value = value;
    }

    public String getAsString() {
        return String.valueOf(this.value);
    }

    @Override
    public String toString() {
        // Strings are quoted and escaped by org.json's quote, while numbers print bare. A null
        // string fails the instanceof test and prints as the bare word null.
        return this.value instanceof String ? JSONObject.quote((String) this.value) : String.valueOf(this.value);
    }
}
