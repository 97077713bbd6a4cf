/*
 * A read-only holder deserialized from JSON; stream_name and timer_ms map to the camelCase fields.
 * The nested sequence is a full Sequence, and toString prints it in full.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The end card's next sequence, played after a countdown of timerMs milliseconds.
 */
public class AutoPlay extends Entity
{
    private static final long serialVersionUID = 3620964430712215562L;

    private Sequence sequence;

    @JsonProperty("stream_name")
    private String streamName;

    /**
     * A long count of milliseconds; 0 when the key is absent.
     */
    @JsonProperty("timer_ms")
    private long timerMs;

    public Sequence getSequence()
    {
        return sequence;
    }

    public String getStreamName()
    {
        return streamName;
    }

    public long getTimerMs()
    {
        return timerMs;
    }

    @Override
    public String toString()
    {
        return "AutoPlay{" +
                "sequence=" + sequence +
                ", streamName='" + streamName + '\'' +
                ", timerMs=" + timerMs +
                '}';
    }
}
