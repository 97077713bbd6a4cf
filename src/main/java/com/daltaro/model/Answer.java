/*
 * A read-only value filled from JSON. The two URL fields come from the snake_case keys
 * label_media_url and label_thumbnail_url, while id and label use their own names. The poll binder
 * loads the thumbnail URL for each answer, and toString prints all four fields.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One answer of a poll interaction: its label and the media shown for it.
 */
public class Answer extends Entity
{
    private static final long serialVersionUID = 4182290834905147335L;

    private String id;

    private String label;

    @JsonProperty("label_media_url")
    private String labelMediaUrl;

    @JsonProperty("label_thumbnail_url")
    private String labelThumbnailUrl;

    public String getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public String getLabelMediaUrl()
    {
        return labelMediaUrl;
    }

    public String getLabelThumbnailUrl()
    {
        return labelThumbnailUrl;
    }

    @Override
    public String toString()
    {
        return "Answer{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", labelMediaUrl='" + labelMediaUrl + '\'' +
                ", labelThumbnailUrl='" + labelThumbnailUrl + '\'' +
                '}';
    }
}
