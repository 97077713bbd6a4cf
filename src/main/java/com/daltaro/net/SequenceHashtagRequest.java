/*
 * Requests a page of sequences for one or more hashtags, building the path from the joined
 * hashtags, the offset and the page size.
 */
package com.daltaro.net;

import com.daltaro.Config;
import com.daltaro.VictoriousHelper;

class SequenceHashtagRequest extends SequenceGetRequest
{
   private static final String URI = "/api/sequence/detail_list_by_hashtag/";

   public SequenceHashtagRequest(int offset, String ... hashtags)
   {
      // remove all spaces from hashtag
      String [] newHashtags = new String [hashtags.length];
      for(int i = 0; i < hashtags.length; i++)
         newHashtags[i] = hashtags[i].replaceAll("\\s+", "");

      setRequestUri(URI + VictoriousHelper.joinCommaSeparated(newHashtags) + "/" + offset + "/" + Config.ITEMS_PER_PAGE);
   }
}
