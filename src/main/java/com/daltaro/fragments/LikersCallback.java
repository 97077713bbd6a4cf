/*
 * Receives the user picked in the likers list; the host activity implements it.
 */
package com.daltaro.fragments;

import com.daltaro.model.User;

public interface LikersCallback
{
    public void onUserSelected(User user);
}
