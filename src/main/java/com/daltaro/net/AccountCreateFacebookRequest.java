/*
 * Posts a Facebook access token to the account-creation endpoint and parses the reply as a
 * UserLogin.
 */
package com.daltaro.net;

import com.daltaro.model.UserLogin;
import com.evlalio.net.RequestMethod;

class AccountCreateFacebookRequest extends ApiRequest<UserLogin> {

    private static final String URI = "/api/account/create/via_facebook";

    private String mAccessToken;

    public AccountCreateFacebookRequest( String accessToken )
    {
        super( UserLogin.class );
        setRequestUri( URI );
        setRequestMethod( RequestMethod.POST );
        mAccessToken = accessToken;
    }

    @Override
    protected String prepareUrlString()
    {
        return mEndpoint + URI;
    }

    @Override
    protected String getParamString() {
        // Sends the token as one form parameter named facebook_access_token, with a leading
        // ampersand as part of the returned string.
        StringBuilder sb = new StringBuilder(0x100)
                .append( "&facebook_access_token=" ).append( mAccessToken );
        return sb.toString();
    }
}
