/*
 * Requests the list of suggested users from the discover endpoint, parsing each entry of the reply
 * as a User.
 */
package com.daltaro.net;

import com.daltaro.model.User;

import java.util.List;

class SuggestedUserDiscoverRequest extends ApiRequest<List<User>>
{
   private static final String URI = "/api/discover/suggested_users";

   public SuggestedUserDiscoverRequest()
   {
      super(User.class);
      setRequestUri(URI);
   }
}
