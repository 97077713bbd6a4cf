/*
 * Represents one message in a conversation as read from JSON. Most fields are bound to snake_case
 * keys such as message_id and posted_at, while text and media use their field names. It carries
 * sender and other-party details both as plain ids and names and as nested User objects, plus
 * single-media fields and a media list. Accessors pass values through unchanged, except
 * getOtherInterlocutorAvatar, which derives its result from the nested user.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class Message extends Entity
{
    private static final long serialVersionUID = -8640281200214341390L;

    @JsonProperty ("conversation_id")
    private String conversationId;

    /**
     * The JSON key is message_id, not id, yet getId and setId still use the short name.
     */
    @JsonProperty ("message_id")
    private String id;

    /**
     * Bound to is_read, with accessors isRead and setRead. An absent key leaves it false.
     */
    @JsonProperty ("is_read")
    private boolean isRead;

    @JsonProperty ("sender_name")
    private String senderName;

    private String text;

    @JsonProperty ("posted_at")
    private Date postedAt;

    @JsonProperty ("thumbnail_url")
    private String thumbnailUrl;

    /**
     * The other participant appears three ways: this id, otherInterlocutorName and
     * otherInterlocutorUser. Each is read from its own key, and nothing here keeps them consistent
     * with one another.
     */
    @JsonProperty ("other_interlocutor_user_id")
    private String otherInterlocutorUserId;

    @JsonProperty ("sender_user_id")
    private String senderUserId;

    @JsonProperty ("sender_user")
    private User senderUser;

    @JsonProperty ("other_interlocutor_name")
    private String otherInterlocutorName;

    @JsonProperty ("other_interlocutor_user")
    private User otherInterlocutorUser;

    @JsonProperty ("media_url")
    private String mediaUrl;

    /**
     * Decoded through MediaType.forValue, so an empty value becomes null and an unrecognised one
     * becomes MediaType.unknown rather than failing.
     */
    @JsonProperty ("media_type")
    private MediaType mediaType;

    /**
     * With no JSON annotation this binds to the key media. It sits beside the single mediaUrl and
     * mediaType fields and is not derived from them.
     */
    private List<Media> media;

    public String getConversationId()
    {
        return conversationId;
    }

    public String getId()
    {
        return id;
    }

    public List<Media> getMedia()
    {
        return media;
    }

    public MediaType getMediaType()
    {
        return mediaType;
    }

    public String getMediaUrl()
    {
        return mediaUrl;
    }

    /**
     * Returns null when otherInterlocutorUser is missing, otherwise that user's profile image. The
     * avatar therefore depends on the nested user and not on otherInterlocutorUserId.
     */
    public String getOtherInterlocutorAvatar()
    {
        return otherInterlocutorUser == null ? null : otherInterlocutorUser.getProfileImage();
    }

    public String getOtherInterlocutorName()
    {
        return otherInterlocutorName;
    }

    public User getOtherInterlocutorUser()
    {
        return otherInterlocutorUser;
    }

    public String getOtherInterlocutorUserId()
    {
        return otherInterlocutorUserId;
    }

    public Date getPostedAt()
    {
        return postedAt;
    }

    public String getSenderName()
    {
        return senderName;
    }

    public User getSenderUser()
    {
        return senderUser;
    }

    public String getSenderUserId()
    {
        return senderUserId;
    }

    public String getText()
    {
        return text;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public boolean isRead()
    {
        return isRead;
    }

    public void setConversationId(String conversationId)
    {
        this.conversationId = conversationId;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setMedia(List<Media> media)
    {
        this.media = media;
    }

    public void setMediaType(MediaType mediaType)
    {
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl)
    {
        this.mediaUrl = mediaUrl;
    }

    public void setOtherInterlocutorName(String otherInterlocutorName)
    {
        this.otherInterlocutorName = otherInterlocutorName;
    }

    public void setOtherInterlocutorUser(User otherInterlocutorUser)
    {
        this.otherInterlocutorUser = otherInterlocutorUser;
    }

    public void setOtherInterlocutorUserId(String otherInterlocutorUserId)
    {
        this.otherInterlocutorUserId = otherInterlocutorUserId;
    }

    public void setPostedAt(Date postedAt)
    {
        this.postedAt = postedAt;
    }

    public void setRead(boolean isRead)
    {
        this.isRead = isRead;
    }

    public void setSenderName(String senderName)
    {
        this.senderName = senderName;
    }

    public void setSenderUser(User senderUser)
    {
        this.senderUser = senderUser;
    }

    public void setSenderUserId(String senderUserId)
    {
        this.senderUserId = senderUserId;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Leaves out senderUserId and otherInterlocutorUser, and prints senderUser through its own
     * toString inside quotes.
     */
    public String toString()
    {
        return "Message{" +
                "id='" + id + '\'' +
                ", conversationId='" + conversationId + '\'' +
                ", isRead=" + isRead +
                ", senderName='" + senderName + '\'' +
                ", text='" + text + '\'' +
                ", postedAt=" + postedAt +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", otherInterlocutorUserId='" + otherInterlocutorUserId + '\'' +
                ", senderUser='" + senderUser + '\'' +
                ", otherInterlocutorName='" + otherInterlocutorName + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", media='" + media + '\'' +
                '}';
    }
}
