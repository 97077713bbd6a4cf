/*
 * Minimal JSON array writer: each element is written through its own toString, separated by
 * commas, in insertion order.
 */
package app.analytics.util.json;

import java.util.ArrayList;
import java.util.List;

public class JsonArray {
    private final List<Object> elements = new ArrayList<>();

    public void add(JsonObject element) {
        this.elements.add(element);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        for (Object element : this.elements) {
            // A builder longer than "[" means an element was already written, so a comma goes
            // first; an empty array prints "[]".
            if (builder.length() > 1) {
                builder.append(',');
            }
            builder.append(element);
        }
        return builder.append(']').toString();
    }
}
