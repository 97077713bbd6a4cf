package com.daltaro.model;

import com.daltaro.VictoriousHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * A mention of a user, held both as the stored @{user_id:user_name} text and as the name shown in
 * the editor.
 */
public class UserMention
{
    private String mUserId;
    private String mPersistableUserMention; // In the form of @{user_id:user_name}
    private String mDisplayableUserMention; // Text displayed to the user: the user name between zero-width spaces

    public UserMention( User user )
    {
        mUserId = user.getId();
        mPersistableUserMention = createPersistableUserMentionForUser( user );
        mDisplayableUserMention = createDisplayableUserMention( user.getName() );
    }

    public UserMention( String userId, String persistableUserMention, String userName )
    {
        mUserId = userId;
        mPersistableUserMention = persistableUserMention;
        mDisplayableUserMention = createDisplayableUserMention( userName );
    }

    /* Builds the persistable form of a mention for the given user: @{user_id:user_name} */
    private String createPersistableUserMentionForUser( User user )
    {
        return "@{" + user.getId() + ":" + user.getName() + "}";
    }

    private String createDisplayableUserMention( String userName )
    {
        // The zero-width spaces mark where the mention starts and ends in the shown text. For name
        // "Ann" the result is the two marks around "Ann", five chars in all.
        return "\u200B" + userName + "\u200B"; // preserve the un-editable text between zero-width spaces
    }

    /**
     * Two mentions are equal when their shown text matches, so two users with the same name count
     * as equal. The user id is not compared.
     */
    @Override
    public boolean equals( Object o )
    {
        boolean isEqualToUserMention = true;

        if ( this == o )
        {
            isEqualToUserMention = true;
        }
        else if ( o == null || getClass() != o.getClass() )
        {
            isEqualToUserMention = false;
        }
        else
        {
            UserMention userMention = ( UserMention ) o;
            // A null shown text here throws NullPointerException, since the name is never checked.
            if ( !mDisplayableUserMention.equals( userMention.mDisplayableUserMention ) )
            {
                isEqualToUserMention = false;
            }
        }

        return isEqualToUserMention;
    }

    public String getDisplayableUserMention()
    {
        return mDisplayableUserMention;
    }

    public String getPersistableUserMention()
    {
        return mPersistableUserMention;
    }

    public String getUserId()
    {
        // String.valueOf turns a null id into the text "null" rather than returning null.
        return String.valueOf( mUserId );
    }

    @Override
    public int hashCode()
    {
        // The hash uses the user id while equals uses the shown text. A HashSet holding two users
        // with the same name keeps both unless their ids hash alike.
        return mUserId.hashCode();
    }

    public void setUserId( String userId )
    {
        mUserId = userId;
    }

    @Override
    public String toString()
    {
        return "UserMention{" + "userId='" + mUserId + '\'' + ", persistableUserMention='" + mPersistableUserMention
            + '\'' + ", displayableUserMention='" + mDisplayableUserMention + '\'' + '}';
    }

    public static class UserMentionFactory
    {
        /* Utility method to parse a given comment text for any user mentions, accounting for the special format of
        @{user_id:user_name}, and generating a Set of the distinct user mentions for the given comment text. */
        public static Set<UserMention> extractUserMentionsFromCommentText( String commentText )
        {
            Set<UserMention> userMentions = new HashSet<UserMention>();
            Matcher matcher = VictoriousHelper.matchUserMentions( commentText );
            while ( matcher.find() )
            {
                // group() is the whole @{...} match. Groups 1 and 2 are the id and the name as set
                // by the pattern in VictoriousHelper.
                String persistableUserMention = matcher.group();
                String userId = matcher.group( 1 );
                String userName = matcher.group( 2 );
                // Duplicates found in the same text are merged by the set according to equals and
                // hashCode, so the result has no set order.
                userMentions.add( new UserMention( userId, persistableUserMention, userName ) );
            }

            return userMentions;
        }

    }
}
