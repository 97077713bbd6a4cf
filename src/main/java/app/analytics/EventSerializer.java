/*
 * Turns one Event into a JSON object with its name and time in seconds, adding module and extra
 * only when present.
 */
package app.analytics;

import app.analytics.util.json.JsonObject;
import app.analytics.util.json.JsonPrimitive;

class EventSerializer {
    public static JsonObject serialize(Event event) {
        JsonObject json = new JsonObject();
        json.put(new JsonPrimitive("name"), new JsonPrimitive(event.getName()));
        json.put(new JsonPrimitive("time"), new JsonPrimitive(AnalyticsUtils.formatSeconds(event.getTime())));
        // Null module and empty extra are left out entirely rather than written as empty values.
        if (event.getModule() != null) {
            json.put(new JsonPrimitive("module"), new JsonPrimitive(event.getModule()));
        }
        JsonObject extra = event.getExtra();
        if (!extra.isEmpty()) {
            json.put(new JsonPrimitive("extra"), extra);
        }
        return json;
    }
}
