/*
 * Holds one notification as read from JSON: Jackson fills each field from the snake_case key named
 * in its @JsonProperty, and the getters and setters give plain access afterward. No field is
 * checked or derived. Every value, including the read flag and both timestamps, is kept exactly as
 * set, and toString joins them all into one line for logging.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Notification extends Entity
{
    /**
     * Version id for Java serialization of this class; changing it makes instances written under
     * the old value unreadable.
     */
    private static final long serialVersionUID = -4008478058914207227L;

    @JsonProperty(value = "id")
    private String id;
    @JsonProperty(value = "display_order")
    private String displayOrder;
    @JsonProperty(value = "subject")
    private String subject;
    @JsonProperty(value = "body")
    private String body;
    @JsonProperty(value = "deeplink")
    private String deepLink;
    @JsonProperty(value = "type")
    private String type;
    /**
     * Mapped from is_read, but the accessors are named isRead and setRead, so bean-style code sees
     * the property as read while the JSON key stays is_read.
     */
    @JsonProperty(value = "is_read")
    private boolean isRead;
    @JsonProperty(value = "created_at")
    private Date createdAt;
    @JsonProperty(value = "uploaded_at")
    private Date uploadedAt;
    @JsonProperty(value = "creator_profile_image_url")
    private String creatorProfileImageUrl;
    @JsonProperty(value = "media_preview_image_url")
    private String mediaPreviewImageUrl;

    public String getBody()
    {
        return this.body;
    }

    public Date getCreatedAt()
    {
        return this.createdAt;
    }

    public String getCreatorProfileImageUrl()
    {
        return this.creatorProfileImageUrl;
    }

    public String getDeepLink()
    {
        return this.deepLink;
    }

    public String getDisplayOrder()
    {
        return this.displayOrder;
    }

    public String getId()
    {
        return this.id;
    }

    public String getMediaPreviewImageUrl()
    {
        return this.mediaPreviewImageUrl;
    }

    public String getSubject()
    {
        return this.subject;
    }

    public String getType()
    {
        return this.type;
    }

    public Date getUploadedAt()
    {
        return this.uploadedAt;
    }

    public boolean isRead()
    {
        return this.isRead;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public void setCreatedAt(Date createdAt)
    {
        this.createdAt = createdAt;
    }

    public void setCreatorProfileImageUrl(String creatorProfileImageUrl)
    {
        this.creatorProfileImageUrl = creatorProfileImageUrl;
    }

    public void setDeepLink(String deepLink)
    {
        this.deepLink = deepLink;
    }

    public void setDisplayOrder(String displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setMediaPreviewImageUrl(String mediaPreviewImageUrl)
    {
        this.mediaPreviewImageUrl = mediaPreviewImageUrl;
    }

    public void setRead(boolean read)
    {
        this.isRead = read;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUploadedAt(Date uploadedAt)
    {
        this.uploadedAt = uploadedAt;
    }

    @Override
    public String toString()
    {
        // Null fields print as the text null. Three labels differ from the field names: uploadedAt
        // prints as updatedAt, creatorProfileImageUrl as userProfileImageUrl and
        // mediaPreviewImageUrl as mediaPreviewUrl, so search log output by these labels.
        String notificationString = "Notification{" +
                "id='" + this.id + "'," +
                "displayOrder='" + this.displayOrder + "'," +
                "subject='" + this.subject + "'," +
                "body='" + this.body + "'," +
                "deepLink='" + this.deepLink + "'," +
                "type='" + this.type + "'," +
                "isRead='" + this.isRead + "'," +
                "createdAt='" + this.createdAt + "'," +
                "updatedAt='" + this.uploadedAt + "'," +
                "userProfileImageUrl='" + this.creatorProfileImageUrl + "'," +
                "mediaPreviewUrl='" + this.mediaPreviewImageUrl + "'}";
        return notificationString;
    }
}
