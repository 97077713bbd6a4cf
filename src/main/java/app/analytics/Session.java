/*
 * Mutable batch of events tagged with the app, device, user and session identifiers it is sent
 * with. Events keep the order in which log receives them. getEvents returns the live list, so
 * emptiness checks and changes made through it act on the batch itself. DefaultAnalyticsLogger
 * passes the session id's string as cuid.
 */
package app.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A batch of events of one analytics session; the sequence numbers the batches of that session.
 */
class Session {
    private final UUID sessionId;
    private final int sequence;
    private final String appId;
    private final String appVersion;
    private final String buildNumber;
    private final String deviceId;
    private final String uid;
    private final String cuid;
    private final List<Event> events = new ArrayList<>();
    /**
     * Defaults to the creation time of the batch; setTime overwrites it.
     */
    private long time = System.currentTimeMillis();

    Session(UUID sessionId, int sequence, String appId, String appVersion, String buildNumber, String deviceId, String uid, String cuid) {
        this.sessionId = sessionId;
        this.sequence = sequence;
        this.appId = appId;
        this.appVersion = appVersion;
        this.buildNumber = buildNumber;
        this.deviceId = deviceId;
        this.uid = uid;
        this.cuid = cuid;
    }

    /**
     * Appends without checking for duplicates, so logging the same event twice stores it twice.
     */
    public void log(Event event) {
        events.add(event);
    }

    public List<Event> getEvents() {
        return events;
    }

    public UUID getSessionId() {
        return sessionId;
    }

    public int getSequence() {
        return sequence;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUid() {
        return uid;
    }

    public String getCuid() {
        return cuid;
    }
}
