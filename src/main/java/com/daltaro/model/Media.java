/*
 * Holds one media item as a pair of strings: data, which the setters let a composer fill with a
 * path or URL, and a MIME type read from the mime_type key. Nothing here checks that the two
 * agree.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One media rendition of a comment or message: its URL or local path and its mime type.
 */
public class Media extends Entity
{
    private static final long serialVersionUID = 5904528357721437446L;

    private String data;

    @JsonProperty("mime_type")
    private String mimeType;

    public String getData()
    {
        return data;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    @Override
    public String toString()
    {
        return "Media{" + "data='" + data + '\'' + ", mimeType='" + mimeType + '\'' + '}';
    }
}
