/*
 * Holds the activity tallies for one sequence as read from JSON, and lets Sequence adjust the like
 * tally locally through incrementLikeCount and decrementLikeCount. The getters for comments and
 * likes turn a missing value into a stored 0, so the adjusters always start from a number.
 */
package com.daltaro.model;

import java.util.List;

/**
 * Represents the activity counts for a Sequence.
 */
@SuppressWarnings("UnusedDeclaration")
public class SequenceCounts extends Entity
{
    private static final long serialVersionUID = -8384865283895169112L;

    private Integer comments;

    private Long expire;

    private Integer reposts;

    private Integer memes;

    private Integer gifs;

    private Integer likes;

    private List<VoteTypeCount> votetypes;

    /**
     * Reads through getLikes so a null tally becomes 0 first; there is no floor, so decrementing
     * from null or 0 yields -1.
     */
    public void decrementLikeCount()
    {
        likes = getLikes() - 1;
    }

    public Integer getComments()
    {
        // The getter writes the 0 back, so after the first read the field is no longer null and
        // toString shows 0.
        if (comments == null)
        {
            comments = 0;
        }
        return comments;
    }

    public Long getExpire()
    {
        return expire;
    }

    public Integer getGifs()
    {
        return gifs;
    }

    public Integer getLikes()
    {
        if (likes == null)
        {
            likes = 0;
        }
        return likes;
    }

    public Integer getMemes()
    {
        return memes;
    }

    public Integer getReposts()
    {
        return reposts;
    }

    public List<VoteTypeCount> getVotetypes()
    {
        return votetypes;
    }

    public void incrementLikeCount()
    {
        likes = getLikes() + 1;
    }

    public void setComments(Integer comments)
    {
        this.comments = comments;
    }

    public void setVotetypes(List<VoteTypeCount> votetypes)
    {
        this.votetypes = votetypes;
    }

    @Override
    public String toString()
    {
        // likes is not included in this text.
        return "SequenceCounts{" +
               "comments=" + comments +
               ", expire=" + expire +
               ", reposts=" + reposts +
               ", memes=" + memes +
               ", gifs=" + gifs +
               ", votetypes=" + votetypes +
               '}';
    }
}
