/*
 * Holds one content item as read from JSON by Jackson, with its category, permission bits, counts,
 * authors, stream children and display data. getCategoryType reduces the category to a coarse
 * Type, falling back to the presence of a stream content type when there is no category, and
 * getAction turns that Type into the screen to open. Identity for equals and hashCode is the id
 * alone, while compareTo orders by displayOrder. The liked flag and the SequenceCounts object
 * change together through liked and unliked. updateSequence refreshes an existing instance in
 * place from a newer copy.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.ScreenType;

import java.util.Date;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class Sequence extends Entity implements Comparable<Sequence>
{
    /**
     * Coarse kinds produced by getCategoryType; only VIDEO, POLL and ANNOUNCEMENT get their own
     * screen in getAction, and every other value falls to the content view.
     */
    public enum Type
    {
        VIDEO,
        IMAGE,
        POLL,
        QUOTE,
        MEME,
        STREAM,
        ANNOUNCEMENT,
        TEXT,
        UNKNOWN
    }

    private static final long serialVersionUID = 8299576722662040005L;

    // Permission bits.
    public static final int PERMISSION_DELETE           = 0b0000_0000_0000_0001;    // 1<<0
    public static final int PERMISSION_REMIX            = 0b0000_0000_0000_0010;    // 1<<1
    public static final int PERMISSION_VOTE_COUNTS      = 0b0000_0000_0000_0100;    // 1<<2
    public static final int PERMISSION_COMMENTS         = 0b0000_0000_0000_1000;    // 1<<3
    public static final int PERMISSION_REPOSTS          = 0b0000_0000_0001_0000;    // 1<<4
    public static final int PERMISSION_COMMENT_EDIT     = 0b0000_0000_0010_0000;    // 1<<5
    public static final int PERMISSION_COMMENT_DELETE   = 0b0000_0000_0100_0000;    // 1<<6
    public static final int PERMISSION_SEQUENCE_FLAG    = 0b0000_0000_1000_0000;    // 1<<7
    public static final int PERMISSION_GIF              = 0b0000_0001_0000_0000;    // 1<<8
    public static final int PERMISSION_MEME             = 0b0000_0010_0000_0000;    // 1<<9
    public static final int PERMISSION_QUOTE            = 0b0000_0100_0000_0000;    // 1<<10


    /**
     * Boxed so an absent JSON value stays null; getCount reports that case as 0.
     */
    private Integer count;


    private String id;

    @JsonProperty("created_by")
    private String createdBy;

    private String name;

    private String description;

    /**
     * Holds an OR of the PERMISSION_* flags, each a single distinct bit, so a value of 0b1001 (9)
     * grants delete and comments and nothing else.
     */
    private int permissions;

    private Preview preview;

    @JsonProperty("preview_image")
    private String previewImage;

    private String status;

    private Category category;

    @JsonProperty("name_embedded_in_content")
    private boolean nameEmbeddedInContent;

    @JsonProperty("is_remix")
    private boolean isRemix;

    @JsonProperty("is_repost")
    private boolean isRepost;

    @JsonProperty("has_reposted")
    private boolean hasReposted;

    @JsonProperty("is_featured")
    private boolean isFeatured;

    @JsonProperty("released_at")
    private Date releasedAt;

    @JsonProperty("display_order")
    private int displayOrder;

    @JsonProperty("expires_at")
    private Date expiresAt;

    /**
     * May be null when absent from JSON, yet liked and unliked dereference it whenever the liked
     * flag changes.
     */
    @JsonProperty("sequence_counts")
    private SequenceCounts sequenceCounts;

    @JsonProperty("parent_user_id")
    private String parentUserId;

    private User user;

    @JsonProperty("parent_user")
    private User parentUser;

    private Tracking tracking;

    private List<Node> nodes;

    @JsonProperty("stream_content_type")
    private StreamContentType streamContentType;

    @JsonProperty("ad_breaks")
    private List<AdBreak> adBreaks;

    /**
     * Child sequences of a stream, held by reference, including when updateSequence copies the
     * list from another instance.
     */
    @JsonProperty("stream_items")
    private List<Sequence> streamItems;

    /**
     * Excluded from JSON in both directions, so it is set only through setStreamId, and
     * updateSequence does not overwrite it.
     */
    @JsonIgnore
    private String streamId;

    @JsonProperty("ugc_post_allowed")
    private boolean ugcPostAllowed;

    @JsonProperty("entry_label")
    private String entryLabel;

    @JsonProperty("endcard")
    private EndCard endCard;

    /**
     * Changed locally by liked and unliked, which keep it in step with the like count in
     * sequenceCounts; updateSequence leaves it as it is.
     */
    @JsonProperty("am_liking")
    private boolean liked;

    @JsonProperty("is_gif_style")
    private boolean isGifStyle;

    /**
     * Tests only the PERMISSION_COMMENTS bit (8): for permissions 10 (0b1010) the mask gives 8, so
     * the result is true; for 6 (0b0110) it gives 0, so false.
     */
    public static boolean hasCommentPermissions(int permissions)
    {
        return ((permissions & PERMISSION_COMMENTS) != 0);
    }

    @SuppressWarnings("StringEquality")
    @Override
    public int compareTo(final Sequence other)
    {
        // Equal ids return 0 before displayOrder is read; a null argument fails equals and then
        // throws NullPointerException when other.displayOrder is read.
        if (equals(other))
        {
            return 0;
        }

        // Two sequences with different ids but the same displayOrder also fall through to 0, so
        // the ordering ranks by displayOrder alone, lower values first.
        int result = 0;

        if (this.displayOrder < other.displayOrder)
        {
            result = -1;
        }
        else if (this.displayOrder > other.displayOrder)
        {
            result = 1;
        }
        return result;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final Sequence sequence = (Sequence) o;
        // Only id decides equality, and two instances whose ids are both null count as equal;
        // hashCode uses the same id, so the two methods agree.
        return id != null ? id.equals(sequence.id) : sequence.id == null;
    }

    public ScreenType getAction()
    {
        ScreenType result;
        // The switch takes its value from getCategoryType, so a null category with a stream
        // content type gives STREAM and therefore CONTENT_VIEW, as do IMAGE, MEME, QUOTE, TEXT and
        // UNKNOWN.
        switch (getCategoryType())
        {
            case VIDEO:
                result = ScreenType.VIDEO_VIEW;
                break;
            case POLL:
                result = ScreenType.POLL_VIEW;
                break;
            case ANNOUNCEMENT:
                result = ScreenType.ANNOUNCEMENT_VIEW;
                break;
            default:
                result = ScreenType.CONTENT_VIEW;
                break;
        }
        return result;
    }

    public List<AdBreak> getAdBreaks()
    {
        return adBreaks;
    }

    public Category getCategory()
    {
        return category;
    }

    public Type getCategoryType()
    {
        Type type = Type.UNKNOWN;

        // A set category always wins, even when streamContentType is also set; the stream fallback
        // below is reached only when category is null.
        if (category != null)
        {
            switch (category)
            {
                case stream:
                    type = Type.STREAM;
                    break;

                // Meme reposts and meme secrets both count as MEME, so owner_meme_secret maps to
                // MEME, whereas owner_image_secret further down maps to QUOTE.
                case ugc_image_meme:
                case owner_image_meme:
                case owner_meme_repost:
                case ugc_meme_repost:
                case owner_meme_secret:
                case ugc_meme_secret:
                    type = Type.MEME;
                    break;

                case ugc_video:
                case owner_video:
                case ugc_video_remix:
                case owner_video_remix:
                case ugc_video_repost:
                case owner_video_repost:
                    type = Type.VIDEO;
                    break;

                case ugc_image:
                case owner_image:
                case ugc_image_repost:
                case owner_image_repost:
                    type = Type.IMAGE;
                    break;

                case ugc_poll:
                case owner_poll:
                    type = Type.POLL;
                    break;

                case owner_image_secret:
                case ugc_image_secret:
                case owner_secret_repost:
                case ugc_secret_repost:
                    type = Type.QUOTE;
                    break;

                case owner_announcement:
                    type = Type.ANNOUNCEMENT;
                    break;

                case ugc_text:
                case owner_text:
                    type = Type.TEXT;
                    break;

                default:
                    type = Type.UNKNOWN;
                    break;
            }
        }
        else if (streamContentType != null)
        {
            // With no category, having a stream content type is enough to mark this as a stream;
            // with neither, the initial UNKNOWN is returned.
            type = Type.STREAM;
        }
        return type;
    }

    /**
     * Returns the {@link #count} of this instance, or 0 when none was set.
     */
    public int getCount()
    {
        return count == null ? 0 : count.intValue();
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public String getDescription()
    {
        return description;
    }

    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public EndCard getEndCard()
    {
        return endCard;
    }

    public String getEntryLabel()
    {
        return entryLabel;
    }

    public Date getExpiresAt()
    {
        return expiresAt;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public boolean getNameEmbeddedInContent()
    {
        return nameEmbeddedInContent;
    }

    public List<Node> getNodes()
    {
        return nodes;
    }

    public User getParentUser()
    {
        return parentUser;
    }

    public String getParentUserId()
    {
        return parentUserId;
    }

    public int getPermissions()
    {
        return permissions;
    }

    public Preview getPreview()
    {
        return preview;
    }

    public String getPreviewImage()
    {
        return previewImage;
    }

    public Date getReleasedAt()
    {
        return releasedAt;
    }

    public SequenceCounts getSequenceCounts()
    {
        return sequenceCounts;
    }

    public String getStatus()
    {
        return status;
    }

    public StreamContentType getStreamContentType()
    {
        return streamContentType;
    }

    public String getStreamId()
    {
        return streamId;
    }

    public List<Sequence> getStreamItems()
    {
        return streamItems;
    }

    public Tracking getTracking()
    {
        return tracking;
    }

    public User getUser()
    {
        return user;
    }

    public boolean hasReposted()
    {
        return hasReposted;
    }

    @Override
    public int hashCode()
    {
        // Uses only the id, matching equals; because updateSequence overwrites id, remove an
        // instance from any hash-based collection before such an update and add it back
        // afterwards.
        return id != null ? id.hashCode() : 0;
    }

    public boolean isFeatured()
    {
        return isFeatured;
    }

    public boolean isGifStyle()
    {
        return isGifStyle;
    }

    public boolean isLiked()
    {
        return liked;
    }

    public boolean isRemix()
    {
        return isRemix;
    }

    public boolean isRepost()
    {
        return isRepost;
    }

    public boolean isUgcPostAllowed()
    {
        return ugcPostAllowed;
    }

    public void liked()
    {
        // The guard means repeated calls count at most one like; sequenceCounts must be non-null
        // when the flag actually changes, or the increment throws NullPointerException.
        if (!liked)
        {
            liked = true;
            // After updateSequence this counts object is shared with the source Sequence, so that
            // instance sees the new count too.
            sequenceCounts.incrementLikeCount();
        }
    }

    public void setHasReposted(boolean hasReposted)
    {
        this.hasReposted = hasReposted;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSequenceCounts(SequenceCounts sequenceCounts)
    {
        this.sequenceCounts = sequenceCounts;
    }

    public void setStreamId(String streamId)
    {
        this.streamId = streamId;
    }

    public void setTracking(Tracking tracking)
    {
        this.tracking = tracking;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    @Override
    public String toString()
    {
        // liked and endCard are not included in this text.
        return "Sequence{" +
               "count=" + count +
               ", id='" + id + '\'' +
               ", createdBy='" + createdBy + '\'' +
               ", name='" + name + '\'' +
               ", description='" + description + '\'' +
               ", permissions=" + permissions +
               ", preview=" + preview +
               ", previewImage='" + previewImage + '\'' +
               ", status='" + status + '\'' +
               ", category=" + category +
               ", nameEmbeddedInContent=" + nameEmbeddedInContent +
               ", isRemix=" + isRemix +
               ", isRepost=" + isRepost +
               ", hasReposted=" + hasReposted +
               ", isFeatured=" + isFeatured +
               ", releasedAt=" + releasedAt +
               ", displayOrder=" + displayOrder +
               ", expiresAt=" + expiresAt +
               ", sequenceCounts=" + sequenceCounts +
               ", parentUserId='" + parentUserId + '\'' +
               ", user=" + user +
               ", parentUser=" + parentUser +
               ", tracking=" + tracking +
               ", nodes=" + nodes +
               ", streamContentType=" + streamContentType +
               ", adBreaks=" + adBreaks +
               ", streamItems=" + streamItems +
               ", streamId=" + streamId +
               ", ugcPostAllowed=" + ugcPostAllowed +
               ", entryLabel=" + entryLabel +
               ", isGifStyle=" + isGifStyle +
               '}';
    }

    public void unliked()
    {
        // Mirrors liked: only a change from true to false decrements, so calling this on an
        // unliked sequence leaves the count alone.
        if (liked)
        {
            liked = false;
            sequenceCounts.decrementLikeCount();
        }
    }

    /**
     * Updates this sequence with the props of sequence.  The parent user, parent user id and user are kept when the
     * parameter instance doesn't supply them.  The other copied fields are applied to this instance as they appear
     * in the parameter instance.
     */
    public void updateSequence(Sequence sequence)
    {
        // References are assigned, not cloned, so lists, counts, tracking and the other objects
        // become shared with the argument. id is copied as well, which changes equals and hashCode
        // for this instance. liked, isGifStyle, ugcPostAllowed and streamId are not copied and
        // keep their current values.
        this.adBreaks = sequence.adBreaks;
        this.category = sequence.category;
        this.count = sequence.count;
        this.createdBy = sequence.createdBy;
        this.description = sequence.description;
        this.displayOrder = sequence.displayOrder;
        this.endCard = sequence.endCard;
        this.entryLabel = sequence.entryLabel;
        this.expiresAt = sequence.expiresAt;
        this.hasReposted = sequence.hasReposted;
        this.id = sequence.id;
        this.isFeatured = sequence.isFeatured;
        this.isRemix = sequence.isRemix;
        this.isRepost = sequence.isRepost;
        this.name = sequence.name;
        this.nameEmbeddedInContent = sequence.nameEmbeddedInContent;
        this.nodes = sequence.nodes;
        this.permissions = sequence.permissions;
        this.preview = sequence.preview;
        this.previewImage = sequence.previewImage;
        this.releasedAt = sequence.releasedAt;
        this.sequenceCounts = sequence.sequenceCounts;
        this.status = sequence.status;
        this.streamContentType = sequence.streamContentType;
        this.streamItems = sequence.streamItems;
        this.tracking = sequence.tracking;

        if (sequence.parentUser != null)
        {
            this.parentUser = sequence.parentUser;
        }

        if (sequence.parentUserId != null)
        {
            this.parentUserId = sequence.parentUserId;
        }

        if (sequence.user != null)
        {
            this.user = sequence.user;
        }
    }
}
