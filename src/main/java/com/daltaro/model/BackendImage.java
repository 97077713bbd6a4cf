/*
 * Both fields are read from JSON under their own names, url and thumbnail; there are no setters,
 * and toString prints both.
 */
package com.daltaro.model;

/**
 * One result of the image search: the full image URL and its thumbnail.
 */
public class BackendImage extends Entity
{
    private static final long serialVersionUID = -2050455618371212946L;

    private String url;
    private String thumbnail;

    public String getThumbnail()
    {
        return thumbnail;
    }

    public String getUrl()
    {
        return url;
    }

    @Override
    public String toString()
    {
        return "BackendImage{" + "url='" + url + '\'' + ", thumbnail='" + thumbnail + '\'' + '}';
    }
}
