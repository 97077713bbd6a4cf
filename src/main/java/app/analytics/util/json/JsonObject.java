/*
 * Minimal JSON object writer with string keys. Each value prints itself through toString, and each
 * key is quoted by wrapping it in a JsonPrimitive.
 */
package app.analytics.util.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object that keeps its keys in insertion order; values are JsonPrimitive, JsonObject or JsonArray.
 */
public class JsonObject {
    private final Map<String, Object> members = new LinkedHashMap<>();

    public void put(JsonPrimitive key, Object value) {
        // The key is stored as its unquoted string. A repeated key replaces the old value but
        // keeps its first position in the output.
        this.members.put(key.getAsString(), value);
    }

    public boolean isEmpty() {
        return this.members.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        for (Map.Entry<String, Object> member : this.members.entrySet()) {
            // Same comma rule as JsonArray: anything past "{" means a member came before; an empty
            // object prints "{}".
            if (builder.length() > 1) {
                builder.append(',');
            }
            builder.append(new JsonPrimitive(member.getKey())).append(':').append(member.getValue());
        }
        return builder.append('}').toString();
    }
}
