/*
 * Read-only JSON model for an end card: an AutoPlay, a Sequence and four capability flags for GIF,
 * meme, share and repost. It has getters only and no setters.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EndCard extends Entity
{
    private static final long serialVersionUID = -4768345023012000418L;

    @JsonProperty("autoplay")
    private AutoPlay autoPlay;
    /**
     * The flags are primitives, so any flag whose key is absent from the JSON stays false.
     */
    @JsonProperty("gif")
    private boolean supportsGif;
    @JsonProperty("meme")
    private boolean supportsMeme;
    @JsonProperty("share")
    private boolean supportsShare;
    @JsonProperty("repost")
    private boolean supportsRepost;
    /**
     * Because no name is given, the JSON key is the field name, sequence.
     */
    @JsonProperty
    private Sequence sequence;

    public AutoPlay getAutoPlay()
    {
        return autoPlay;
    }

    public Sequence getSequence()
    {
        return sequence;
    }

    public boolean supportsGif()
    {
        return supportsGif;
    }

    public boolean supportsMeme()
    {
        return supportsMeme;
    }

    public boolean supportsRepost()
    {
        return supportsRepost;
    }

    public boolean supportsShare()
    {
        return supportsShare;
    }

    @Override
    public String toString()
    {
        return "EndCard{" +
                "autoPlay=" + autoPlay +
                ", supportsGif=" + supportsGif +
                ", supportsMeme=" + supportsMeme +
                ", supportsShare=" + supportsShare +
                ", supportsRepost=" + supportsRepost +
                ", sequence=" + sequence +
                '}';
    }
}
