/*
 * Models one comment as the backend sends it, mapping snake_case JSON keys onto fields, and keeps
 * editor-only mention data beside it. The JSON-bound fields are filled by deserialization and
 * changed through setters when a comment is composed. The mention set lives only in memory and is
 * looked up by its displayed text.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A comment on a sequence, optionally with media and a position (in whole seconds) in the video
 * it was made on.
 */
public class Comment extends Entity
{
    private static final long serialVersionUID = -2304785219856012741L;

    private String id;

    @JsonProperty("sequence_id")
    private String sequenceId;

    @JsonProperty("parent_id")
    private String parentId;

    @JsonProperty("asset_id")
    private String assetId;

    @JsonProperty("user_id")
    private String userId;

    /**
     * The author object as embedded in the response; userId is a separate key, and nothing here
     * keeps the two in step.
     */
    private User user;

    private String text;

    @JsonProperty("media_type")
    private MediaType mediaType;

    @JsonProperty("media_url")
    private String mediaUrl;

    @JsonProperty("thumbnail_url")
    private String thumbnailUrl;

    /**
     * The JSON key is is_gif_style while the field and accessors speak of autoplay; renaming
     * either side changes what is read and written.
     */
    @JsonProperty("is_gif_style")
    private boolean shouldAutoplay;

    @JsonProperty("posted_at")
    private Date postedAt;

    /**
     * Seconds into the video; null when the comment was not made on a video position.
     */
    @JsonProperty("realtime")
    private Long realTime;

    /**
     * A list of renditions, kept apart from the single mediaUrl and mediaType fields; nothing here
     * links the two.
     */
    private List<Media> media;

    /**
     * Mentions picked in the editor; never read from or written to JSON.
     */
    @JsonIgnore
    private transient Set<UserMention> persistedUserMentions;

    public String getAssetId()
    {
        return assetId;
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

    public String getParentId()
    {
        return parentId;
    }

    @JsonIgnore
    public Set<UserMention> getPersistedUserMentions()
    {
        // Created lazily because the field is transient and ignored by JSON, so it is null after
        // either kind of deserialization; callers therefore always get a mutable set, never null.
        if (persistedUserMentions == null)
        {
            persistedUserMentions = new HashSet<UserMention>();
        }
        return persistedUserMentions;
    }

    public Date getPostedAt()
    {
        return postedAt;
    }

    public Long getRealTime()
    {
        return realTime;
    }

    public String getSequenceId()
    {
        return sequenceId;
    }

    public String getText()
    {
        return text;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public User getUser()
    {
        return user;
    }

    public String getUserId()
    {
        return userId;
    }

    /**
     * Returns the persisted mention whose displayed text equals the given text, or null.
     */
    public UserMention getUserMentionForDisplayableUserMention(String displayableUserMention)
    {
        // Linear scan over the set; if several mentions share the same displayed text, which one
        // is returned depends on HashSet iteration order.
        for (UserMention userMention : getPersistedUserMentions())
        {
            // The mention's own text is the receiver of equals, so a null argument simply never
            // matches and the method returns null.
            if (userMention.getDisplayableUserMention().equals(displayableUserMention))
            {
                return userMention;
            }
        }
        return null;
    }

    public boolean isShouldAutoplay()
    {
        return shouldAutoplay;
    }

    public void setAssetId(String assetId)
    {
        this.assetId = assetId;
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

    public void setRealTime(float realTime)
    {
        // The float is truncated toward zero into whole seconds: 12.9 becomes 12 and -0.5 becomes
        // 0.
        this.realTime = (long) realTime;
    }

    public void setSequenceId(String sequenceId)
    {
        this.sequenceId = sequenceId;
    }

    public void setShouldAutoplay(boolean shouldAutoplay)
    {
        this.shouldAutoplay = shouldAutoplay;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String toString()
    {
        // Leaves out the editor-only mentions.
        return "Comment{" +
                "id='" + id + '\'' +
                ", sequenceId='" + sequenceId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", assetId='" + assetId + '\'' +
                ", userId='" + userId + '\'' +
                ", user=" + user +
                ", text='" + text + '\'' +
                ", mediaType=" + mediaType +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", shouldAutoplay=" + shouldAutoplay +
                ", postedAt=" + postedAt +
                ", realTime=" + realTime +
                ", media=" + media +
                '}';
    }
}
