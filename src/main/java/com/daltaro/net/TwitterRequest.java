/*
 * Logs in by POSTing an access token, access secret and twitter_id, and parses the reply as a
 * UserLogin.
 */
package com.daltaro.net;

import com.daltaro.model.UserLogin;
import com.evlalio.net.RequestMethod;

class TwitterRequest extends ApiRequest<UserLogin>
{
   private String mAccessToken;
   private String mAccessSecret;
   private String mTwitterId;


   public TwitterRequest(String accessToken, String accessSecret, String twitterId)
   {
      super(UserLogin.class);
      setRequestMethod(RequestMethod.POST);
      mAccessToken = accessToken;
      mAccessSecret = accessSecret;
      mTwitterId = twitterId;
   }

   @Override
   protected String getParamString()
   {
      // The three values are joined in a fixed order, e.g.
      // "access_token=a&access_secret=b&twitter_id=c".
      return "access_token=" + mAccessToken
            + "&access_secret=" + mAccessSecret
            + "&twitter_id=" + mTwitterId;
   }
}
