/*
 * Wraps a list of users under the single key users. The no-argument constructor lets the mapper
 * create it, and the list constructor builds a page in code, keeping the given list itself.
 */
package com.daltaro.model;

import java.util.List;

/**
 * A page of users, as the likers and follow list endpoints return it under "users".
 */
public class Users extends Entity
{
    private static final long serialVersionUID = -3376151905377287305L;

    private List<User> users;

    public Users()
    {
    }

    public Users(List<User> users)
    {
        this.users = users;
    }

    public List<User> getUsers()
    {
        return users;
    }

    @Override
    public String toString()
    {
        return "Users{" + "users=" + users + '}';
    }
}
