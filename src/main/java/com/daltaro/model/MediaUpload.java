/*
 * Gathers the settings of one media upload into a mutable bean: the media data and where it came
 * from, the text tool and filter used, trim and crop flags, expiry, playback and speed,
 * sub-category, parent sequence, node and user, Facebook and Twitter credentials, and stream and
 * remote ids. Each field has a plain getter and setter that store or return the value as given,
 * without checks. toString lists every field except the user.
 */
package com.daltaro.model;

import java.util.Date;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaUpload extends Entity
{
    private static final long serialVersionUID = -2113254004320528442L;
    /**
     * Expected values for mediaSource, but setMediaSource accepts any string, so nothing here
     * limits the field to these three.
     */
    public static final String MEDIA_SOURCE_CAMERA = "camera";
    public static final String MEDIA_SOURCE_LIBRARY = "library";
    public static final String MEDIA_SOURCE_SEARCH = "search";
    /**
     * Expected values for textToolType, likewise not checked by setTextToolType.
     */
    public static final String MEDIA_TEXT_TOOL_TYPE_MEME = "meme";
    public static final String MEDIA_TEXT_TOOL_TYPE_QUOTE = "quote";

    private String name;
    private String description;
    private String mediaData;
    private String mediaSource;
    private String textToolType;
    private String filterName;
    /**
     * Both flags are false until their setters run, so an untouched upload reports no trim and no
     * crop.
     */
    private boolean didTrim;
    private boolean didCrop;
    /**
     * Stored by reference, so mutating the Date passed to setExpiresAt afterwards also changes
     * what getExpiresAt returns.
     */
    private Date expiresAt;
    private MediaUpload.Playback playback;
    private Speed speed;
    private SubCategory subCategory;
    private String parentSequenceId;
    private String parentNodeId;
    private String facebookAccessToken;
    private String twitterAccessToken;
    private String twitterAccessSecret;
    /**
     * Exposed as the parent user through getParentUser and setParentUser. There is no getUser
     * accessor, and toString leaves this field out.
     */
    private User user;
    /**
     * Explicitly false, which matches the boolean default. toString prints it under the key
     * is_gif_style rather than the field name.
     */
    private boolean isGifStyle = false;
    private String streamId;
    private String remoteId;

    public String getDescription()
    {
        return description;
    }

    public boolean getDidCrop()
    {
        return didCrop;
    }

    public boolean getDidTrim()
    {
        return didTrim;
    }

    public Date getExpiresAt()
    {
        return expiresAt;
    }

    public String getFacebookAccessToken()
    {
        return facebookAccessToken;
    }

    public String getFilterName()
    {
        return filterName;
    }

    public boolean getIsGifStyle()
    {
        return isGifStyle;
    }

    public String getMediaData()
    {
        return mediaData;
    }

    public String getMediaSource()
    {
        return mediaSource;
    }

    public String getName()
    {
        return name;
    }

    public String getParentNodeId()
    {
        return parentNodeId;
    }

    public String getParentSequenceId()
    {
        return parentSequenceId;
    }

    public User getParentUser()
    {
        return user;
    }

    public MediaUpload.Playback getPlayback()
    {
        return playback;
    }

    public String getRemoteId()
    {
        return remoteId;
    }

    public Speed getSpeed()
    {
        return speed;
    }

    public String getStreamId()
    {
        return streamId;
    }

    public SubCategory getSubCategory()
    {
        return subCategory;
    }

    public String getTextToolType()
    {
        return textToolType;
    }

    public String getTwitterAccessSecret()
    {
        return twitterAccessSecret;
    }

    public String getTwitterAccessToken()
    {
        return twitterAccessToken;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDidCrop(boolean didCrop)
    {
        this.didCrop = didCrop;
    }

    public void setDidTrim(boolean didTrim)
    {
        this.didTrim = didTrim;
    }

    public void setExpiresAt(Date expiresAt)
    {
        this.expiresAt = expiresAt;
    }

    public void setFacebookAccessToken(String facebookAccessToken)
    {
        this.facebookAccessToken = facebookAccessToken;
    }

    public void setFilterName(String filterName)
    {
        this.filterName = filterName;
    }

    public void setIsGifStyle(boolean isGifStyle)
    {
        this.isGifStyle = isGifStyle;
    }

    public void setMediaData(String mediaData)
    {
        this.mediaData = mediaData;
    }

    public void setMediaSource(String mediaSource)
    {
        this.mediaSource = mediaSource;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setParentNodeId(String parentNodeId)
    {
        this.parentNodeId = parentNodeId;
    }

    public void setParentSequenceId(String parentSequenceId)
    {
        this.parentSequenceId = parentSequenceId;
    }

    public void setParentUser(User user)
    {
        this.user = user;
    }

    public void setPlayback(MediaUpload.Playback playback)
    {
        this.playback = playback;
    }

    public void setRemoteId(String remoteId)
    {
        this.remoteId = remoteId;
    }

    public void setSpeed(Speed speed)
    {
        this.speed = speed;
    }

    public void setStreamId(String streamId)
    {
        this.streamId = streamId;
    }

    public void setSubCategory(SubCategory subCategory)
    {
        this.subCategory = subCategory;
    }

    public void setTextToolType(String textToolType)
    {
        this.textToolType = textToolType;
    }

    public void setTwitterAccessSecret(String twitterAccessSecret)
    {
        this.twitterAccessSecret = twitterAccessSecret;
    }

    public void setTwitterAccessToken(String twitterAccessToken)
    {
        this.twitterAccessToken = twitterAccessToken;
    }

    /**
     * Quotes every string field and also the two edit flags and isGifStyle, so an unset name
     * prints as name='null' and a flag as didTrim='false'.
     */
    public String toString()
    {
        return "MediaUpload{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", mediaData='" + mediaData + '\'' +
                ", mediaSource='" + mediaSource + '\'' +
                ", textToolType='" + textToolType + '\'' +
                ", filterName='" + filterName + '\'' +
                ", didTrim='" + didTrim + '\'' +
                ", didCrop='" + didCrop + '\'' +
                ", expiresAt=" + expiresAt +
                ", playback=" + playback +
                ", speed=" + speed +
                ", subCategory=" + subCategory +
                ", parentSequenceId='" + parentSequenceId + '\'' +
                ", parentNodeId='" + parentNodeId + '\'' +
                ", facebookAccessToken='" + facebookAccessToken + '\'' +
                ", twitterAccessToken='" + twitterAccessToken + '\'' +
                ", twitterAccessSecret='" + twitterAccessSecret + '\'' +
                ", is_gif_style='" + isGifStyle + '\'' +
                ", streamId='" + streamId + '\'' +
                ", remoteId='" + remoteId + '\'' +
                '}';
    }

    /**
     * Source-retention marker with no elements: the compiler discards it, so reflection cannot see
     * it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaUploadSource {}

    /**
     * Two playback modes held by the playback field, which stays null until setPlayback runs.
     */
    public enum Playback
    {
        loop,
        once
    }

    /**
     * Also a source-only marker with no elements, kept beside the text tool type constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface mediaTextToolType {}
}
