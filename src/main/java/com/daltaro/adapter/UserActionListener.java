/*
 * Callbacks that a user row fires for a follow tap or a tap on the row.
 */
package com.daltaro.adapter;

import com.daltaro.model.User;

public interface UserActionListener
{
    void onFollowClicked(User user);
    void onUserClicked(User user);
}
