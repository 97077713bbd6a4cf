/*
 * Filled from JSON, with the snake_case keys mapped to camelCase fields by @JsonProperty and the
 * other fields read under their own names. Nothing sets a field afterwards, so missing keys leave
 * null, 0 or false. The text binder shows data of the first asset as text and tints with its
 * backgroundColor, and it loads data of a second asset as an image URL.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One asset of a node: a media file, URL or text, with its playback settings.
 */
public class Asset extends Entity
{
    private static final long serialVersionUID = -1471860318618403575L;

    private String id;

    private Type type;

    private String data;

    @JsonProperty("mime_type")
    private String mimeType;

    private int bitrate;

    /**
     * loop, audioMuted and streamAutoplay are false when the JSON omits them.
     */
    private boolean loop;

    @JsonProperty("audio_muted")
    private boolean audioMuted;

    @JsonProperty("stream_autoplay")
    private boolean streamAutoplay;

    /**
     * Hex digits without a leading '#'.
     */
    @JsonProperty("background_color")
    private String backgroundColor;

    public boolean getAudioMuted()
    {
        return audioMuted;
    }

    /**
     * May be null or empty; the text binder then keeps its default color, and a value that fails
     * to parse also falls back to it.
     */
    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public int getBitrate()
    {
        return bitrate;
    }

    public String getData()
    {
        return data;
    }

    public String getId()
    {
        return id;
    }

    public boolean getLoop()
    {
        return loop;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public boolean getStreamAutoplay()
    {
        return streamAutoplay;
    }

    public Type getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return "Asset{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", data='" + data + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", bitrate=" + bitrate +
                ", loop=" + loop +
                ", audioMuted=" + audioMuted +
                ", streamAutoplay=" + streamAutoplay +
                ", backgroundColor='" + backgroundColor + '\'' +
                '}';
    }
}
