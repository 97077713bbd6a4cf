/*
 * Extends the user model with the session token and registration status that login responses add.
 * Only the token can be set after parsing; status is read-only. toString appends the parent's
 * fields after its own.
 */
package com.daltaro.model;

/**
 * The signed-in user as the login and account endpoints return it: the user's fields plus the
 * token that signs later requests.
 */
public class UserLogin extends User
{
    private static final long serialVersionUID = 6120931885203318207L;

    private String token;

    /**
     * Registration state of the account; "complete" once the profile is filled in.
     */
    private String status;

    public String getStatus()
    {
        return status;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    @Override
    public String toString()
    {
        return "UserLogin{" +
                "token='" + token + '\'' +
                ", status='" + status + '\'' +
                ", " + super.toString() +
                '}';
    }
}
