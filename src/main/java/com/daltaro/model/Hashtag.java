/*
 * Holds a hashtag's text, a count stored as a string, and whether the user follows it. Equality
 * and hashing use only the tag text.
 */
package com.daltaro.model;

import org.jetbrains.annotations.Nullable;

public class Hashtag extends Entity
{
    private static final long serialVersionUID = 3658883167001911980L;
    private String count;
    private String tag;
    private boolean isFollowing;

    public Hashtag()
    {
    }

    @Override
    public boolean equals(@Nullable final Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The getClass comparison means only exact Hashtag instances compare equal, never
        // subclasses.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final Hashtag hashtag = (Hashtag) o;
        return tag != null ? tag.equals(hashtag.tag) : hashtag.tag == null;
    }

    @Nullable
    public String getCount()
    {
        return count;
    }

    @Nullable
    public String getTag()
    {
        return tag;
    }

    @Override
    public int hashCode()
    {
        return tag != null ? tag.hashCode() : 0;
    }

    public boolean isFollowing()
    {
        return isFollowing;
    }

    public void setCount(@Nullable final String count)
    {
        this.count = count;
    }

    /**
     * The following state is not part of equals or hashCode, so changing it leaves a Hashtag in
     * the same set slot.
     */
    public void setIsFollowing(final boolean isFollowing)
    {
        this.isFollowing = isFollowing;
    }

    public void setTag(@Nullable final String tag)
    {
        this.tag = tag;
    }
}
