/*
 * Fetches one page of users who liked a sequence, using a GET whose path ends in the id and page
 * number, e.g. "/api/sequence/liked_by_users/abc/2".
 */
package com.daltaro.net;

import com.daltaro.model.Users;
import com.evlalio.net.RequestMethod;

public class SequenceLikersRequest extends ApiRequest<Users>
{
   private static final String URI = "/api/sequence/liked_by_users/";

   public SequenceLikersRequest(String id, int pageNum)
   {
      super(Users.class);
      setRequestMethod(RequestMethod.GET);
      setRequestUri(URI + id + "/" + pageNum);
   }
}
