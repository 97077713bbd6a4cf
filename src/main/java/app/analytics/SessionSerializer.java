/*
 * Builds the JSON document stored in each batch file: sequence, time in seconds, app, device,
 * session and user identifiers, every event under data, and a constant log type.
 */
package app.analytics;

import app.analytics.util.json.JsonArray;
import app.analytics.util.json.JsonObject;
import app.analytics.util.json.JsonPrimitive;

class SessionSerializer {
    public static JsonObject serialize(Session session) {
        JsonObject json = new JsonObject();
        json.put(new JsonPrimitive("seq"), new JsonPrimitive(session.getSequence()));
        // Milliseconds become seconds with three decimals, e.g. 12345 gives 12.345.
        json.put(new JsonPrimitive("time"), new JsonPrimitive(AnalyticsUtils.formatSeconds(session.getTime())));
        json.put(new JsonPrimitive("app_id"), new JsonPrimitive(session.getAppId()));
        json.put(new JsonPrimitive("app_ver"), new JsonPrimitive(session.getAppVersion()));
        json.put(new JsonPrimitive("build_num"), new JsonPrimitive(session.getBuildNumber()));
        json.put(new JsonPrimitive("device_id"), new JsonPrimitive(session.getDeviceId()));
        json.put(new JsonPrimitive("session_id"), new JsonPrimitive(session.getSessionId().toString()));
        json.put(new JsonPrimitive("uid"), new JsonPrimitive(session.getUid()));
        json.put(new JsonPrimitive("cuid"), new JsonPrimitive(session.getCuid()));
        JsonArray array = new JsonArray();
        // Events keep session order; a session without events still gets an empty data array.
        for (Event event : session.getEvents()) {
            array.add(EventSerializer.serialize(event));
        }
        json.put(new JsonPrimitive("data"), array);
        // Every batch carries the same log_type value, client_event.
        json.put(new JsonPrimitive("log_type"), new JsonPrimitive("client_event"));
        return json;
    }
}
