package com.daltaro.net;

import com.daltaro.Config;

/**
 * Fetches sequences posted by the named user, starting at an offset.
 */
class SequenceUserRequest extends SequenceGetRequest
{
   private static final String URI = "/api/sequence/detail_list_by_user/";

   public SequenceUserRequest(String userName, int offset)
   {
      setRequestUri(URI + userName + "/" + offset + "/" + Config.ITEMS_PER_PAGE);
   }
}
