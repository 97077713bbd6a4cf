/*
 * Holds a device's eight notification switches, read from the JSON keys named in @JsonProperty and
 * changed through setters, and turns them into a form-encoded string to send back. Each switch is
 * a nullable Boolean, so a missing key stays distinct from false while it is stored, and the
 * getters return that raw value. Only toFormParams applies a default, through toChar, which counts
 * null as enabled, so an unset switch is sent as 1.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DevicePreferences extends Entity
{
    private static final long serialVersionUID = 7956925307999458376L;

    // Unset preferences count as enabled
    static char toChar(@Nullable final Boolean value)
    {
        // The null check runs before unboxing, so null never throws. For example, null gives '1',
        // Boolean.TRUE gives '1' and Boolean.FALSE gives '0'.
        return (null == value || value) ? '1' : '0';
    }

    @JsonProperty("notification_comment_post")
    private Boolean notificationCommentPost;
    @JsonProperty("notification_creator_post")
    private Boolean notificationCreatorPost;
    @JsonProperty("notification_follow_post")
    private Boolean notificationFollowPost;
    /**
     * The field is named for likes, but both the JSON key and the form key are
     * notification_like_post.
     */
    @JsonProperty("notification_like_post")
    private Boolean notificationLikes;
    @JsonProperty("notification_mention")
    private Boolean notificationMention;
    @JsonProperty("notification_new_follower")
    private Boolean notificationNewFollower;
    @JsonProperty("notification_private_message")
    private Boolean notificationPrivateMessage;
    @JsonProperty("notification_tag_post")
    private Boolean notificationTagPost;

    @Nullable
    public Boolean getNotificationCommentPost()
    {
        return notificationCommentPost;
    }

    @Nullable
    public Boolean getNotificationCreatorPost()
    {
        return notificationCreatorPost;
    }

    @Nullable
    public Boolean getNotificationFollowPost()
    {
        return notificationFollowPost;
    }

    @Nullable
    public Boolean getNotificationLikes()
    {
        return notificationLikes;
    }

    @Nullable
    public Boolean getNotificationMention()
    {
        return notificationMention;
    }

    @Nullable
    public Boolean getNotificationNewFollower()
    {
        return notificationNewFollower;
    }

    @Nullable
    public Boolean getNotificationPrivateMessage()
    {
        return notificationPrivateMessage;
    }

    @Nullable
    public Boolean getNotificationTagPost()
    {
        return notificationTagPost;
    }

    /**
     * Every setter accepts null, which returns the switch to the unset state that toFormParams
     * sends as enabled.
     */
    public void setNotificationCommentPost(@Nullable final Boolean notificationCommentPost)
    {
        this.notificationCommentPost = notificationCommentPost;
    }

    public void setNotificationCreatorPost(@Nullable final Boolean notificationCreatorPost)
    {
        this.notificationCreatorPost = notificationCreatorPost;
    }

    public void setNotificationFollowPost(@Nullable final Boolean notificationFollowPost)
    {
        this.notificationFollowPost = notificationFollowPost;
    }

    public void setNotificationLikes(@Nullable final Boolean notificationLikes)
    {
        this.notificationLikes = notificationLikes;
    }

    public void setNotificationMention(@Nullable final Boolean notificationMention)
    {
        this.notificationMention = notificationMention;
    }

    public void setNotificationNewFollower(@Nullable final Boolean notificationNewFollower)
    {
        this.notificationNewFollower = notificationNewFollower;
    }

    public void setNotificationPrivateMessage(@Nullable final Boolean notificationPrivateMessage)
    {
        this.notificationPrivateMessage = notificationPrivateMessage;
    }

    public void setNotificationTagPost(@Nullable final Boolean notificationTagPost)
    {
        this.notificationTagPost = notificationTagPost;
    }

    /**
     * Always emits all eight keys, joined by & in a fixed order that differs from the field order,
     * and each value is 0 or 1. Example: if only notificationMention is false and everything else
     * is null, the string ends with notification_mention=0&notification_like_post=1, and every
     * other key carries 1.
     */
    @NotNull
    public String toFormParams()
    {
        return "notification_creator_post=" + toChar(notificationCreatorPost) +
                "&notification_follow_post=" + toChar(notificationFollowPost) +
                "&notification_comment_post=" + toChar(notificationCommentPost) +
                "&notification_private_message=" + toChar(notificationPrivateMessage) +
                "&notification_new_follower=" + toChar(notificationNewFollower) +
                "&notification_tag_post=" + toChar(notificationTagPost) +
                "&notification_mention=" + toChar(notificationMention) +
                "&notification_like_post=" + toChar(notificationLikes);
    }

    /**
     * Prints the stored Booleans as they are, so an unset switch shows as null here while
     * toFormParams reports it as 1.
     */
    @Override
    public String toString()
    {
        return "DevicePreferences{" +
                "notificationCreatorPost=" + notificationCreatorPost +
                ", notificationFollowPost=" + notificationFollowPost +
                ", notificationCommentPost=" + notificationCommentPost +
                ", notificationPrivateMessage=" + notificationPrivateMessage +
                ", notificationNewFollower=" + notificationNewFollower +
                ", notificationTagPost=" + notificationTagPost +
                ", notificationMention=" + notificationMention +
                ", notificationLikes=" + notificationLikes +
                '}';
    }
}
