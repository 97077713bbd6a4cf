package com.daltaro.net;

import com.daltaro.Config;

/**
 * Fetches sequences posted by the user with the given id, starting at an offset.
 */
class SequenceUserRequest extends SequenceGetRequest
{
   private static final String URI = "/api/sequence/detail_list_by_user/";

   public SequenceUserRequest(String userId, int offset)
   {
      setRequestUri(URI + userId + "/" + offset + "/" + Config.ITEMS_PER_PAGE);
   }
}
