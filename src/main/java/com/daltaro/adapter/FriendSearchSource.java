/*
 * Where friends were searched for; it sets FindFriendsAdapter's header label and follow request
 * key.
 */
package com.daltaro.adapter;

public enum FriendSearchSource {
    CONTACTS, FACEBOOK, TWITTER
}
