/*
 * JSON model for an animated image offered as both a GIF and an MP4, with file sizes, frame count,
 * dimensions, two thumbnails and a remote id. Identity rests on mp4Url alone, because equals and
 * hashCode use nothing else. Two instances with the same MP4 address therefore act as one in sets
 * and maps, even when every other field differs. Width and height are the only fields with
 * setters.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.Nullable;

public class GifImage extends Entity
{
    private static final long serialVersionUID = -762788145817352340L;

    @JsonProperty("gif_url")
    private String gifUrl;

    @JsonProperty("gif_size")
    private int gifSize;

    @JsonProperty("mp4_url")
    private String mp4Url;

    @JsonProperty("mp4_size")
    private int mp4Size;

    private int frames;

    private int width;
    private int height;

    @JsonProperty("thumbnail")
    private String thumbnail;

    @JsonProperty("thumbnail_still")
    private String thumbnailStill;

    @JsonProperty("remote_id")
    private String remoteId;

    public GifImage()
    {
    }

    @Override
    public boolean equals(@Nullable final Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Uses instanceof rather than an exact class match, so an instance of a subclass can
        // compare equal.
        if (o == null || !(o instanceof GifImage))
        {
            return false;
        }
        final GifImage gifImage = (GifImage) o;
        // Two instances whose mp4Url is null are equal to each other, and a null mp4Url never
        // equals a non-null one.
        return mp4Url != null ? mp4Url.equals(gifImage.mp4Url) : gifImage.mp4Url == null;
    }

    public int getFrames()
    {
        return frames;
    }

    public int getGifSize()
    {
        return gifSize;
    }

    @Nullable
    public String getGifUrl()
    {
        return gifUrl;
    }

    public int getHeight()
    {
        return height;
    }

    public int getMp4Size()
    {
        return mp4Size;
    }

    @Nullable
    public String getMp4Url()
    {
        return mp4Url;
    }

    @Nullable
    public String getRemoteId()
    {
        return remoteId;
    }

    @Nullable
    public String getThumbnail()
    {
        return thumbnail;
    }

    @Nullable
    public String getThumbnailStill()
    {
        return thumbnailStill;
    }

    public int getWidth()
    {
        return width;
    }

    @Override
    public int hashCode()
    {
        // Kept consistent with equals: a null mp4Url hashes to 0 and any other value uses the
        // string hash, so equal instances always share a hash.
        return mp4Url != null ? mp4Url.hashCode() : 0;
    }

    /**
     * The dimensions can be changed here without affecting equality or the hash.
     */
    public void setHeight(final int height)
    {
        this.height = height;
    }

    public void setWidth(final int width)
    {
        this.width = width;
    }

    @Override
    public String toString()
    {
        return "GIFImage{" +
                "gifUrl='" + gifUrl + '\'' +
                ", gifSize=" + gifSize +
                ", mp4Url='" + mp4Url + '\'' +
                ", mp4Size=" + mp4Size +
                ", frames=" + frames +
                ", width=" + width +
                ", height=" + height +
                ", thumbnail='" + thumbnail + '\'' +
                ", thumbnailStill='" + thumbnailStill + '\'' +
                ", remoteId='" + remoteId + '\'' +
                '}';
    }
}
