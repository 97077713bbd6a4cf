/*
 * Holds a user's follower and following totals, which Jackson binds from the "followers" and
 * "subscribed_to" keys; only the follower total has a setter.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserFollowCounts
{
    @JsonProperty("followers")
    private int mFollowersCount;

    @JsonProperty("subscribed_to")
    private int mFollowingCount;

    public int followersCount()
    {
        return mFollowersCount;
    }

    public int followingCount()
    {
        return mFollowingCount;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setFollowersCount( Integer followersCount )
    {
        mFollowersCount = followersCount;
    }

    @Override
    public String toString()
    {
        return "UserFollowCounts{" + "userFollowersCount=" + mFollowersCount + ", userFollowingCount="
            + mFollowingCount + '}';
    }
}
