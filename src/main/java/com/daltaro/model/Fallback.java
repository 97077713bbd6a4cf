/*
 * JSON model with an ad system type, a timeout and a publisher id, exposed through getters only.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.Nullable;

public class Fallback extends Entity
{
    private static final long serialVersionUID = 8678851499561650558L;

    @JsonProperty("ad_system")
    private AdSystem.AdSystemType adSystem;
    /**
     * This is a primitive int, so a missing timeout key reads as 0.
     */
    @JsonProperty("timeout")
    private int timeout;
    /**
     * toString prints this value in single quotes, so a null shows as 'null'.
     */
    @JsonProperty("publisher_id")
    private String publisherId;

    @Nullable
    public AdSystem.AdSystemType getAdSystem()
    {
        return adSystem;
    }

    @Nullable
    public String getPublisherId()
    {
        return publisherId;
    }

    public int getTimeout()
    {
        return timeout;
    }

    @Override
    public String toString()
    {
        return "Fallback{" +
                "adSystem=" + adSystem +
                ", timeout=" + timeout +
                ", publisherId='" + publisherId + '\'' +
                '}';
    }
}
