/*
 * Creates an account from Twitter credentials by pointing TwitterRequest at the Twitter
 * account-creation path.
 */
package com.daltaro.net;

class AccountCreateTwitterRequest extends TwitterRequest
{
    public AccountCreateTwitterRequest( String token, String tokenSecret, String twitterId )
    {
        super( token, tokenSecret, twitterId );
        setRequestUri( "/api/account/create/via_twitter" );

    }


}
