/*
 * Immutable record of one analytics event: its name, its module, optional extra data as a
 * JsonObject, and the wall-clock time at which it was made. Its string form is its serialised
 * JSON.
 */
package app.analytics;

import app.analytics.util.json.JsonObject;

/**
 * One analytics event, stamped with the time it was made.
 */
public class Event {
    private final String name;
    private final String module;
    private final JsonObject extra;
    /**
     * Set when the object is constructed, not when it is logged, so time spent in the queue
     * doesn't change it.
     */
    private final long time = System.currentTimeMillis();

    public Event(String name, String module, JsonObject extra) {
        this.name = name;
        this.module = module;
        // Never null after construction; a missing extra becomes an empty object.
        this.extra = extra == null ? new JsonObject() : extra;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public String getModule() {
        return module;
    }

    public JsonObject getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return EventSerializer.serialize(this).toString();
    }
}
