/*
 * Fetches a page of subscribed hashtag names; the reply is parsed as a generic object, and the tag
 * strings are pulled out of its tags list.
 */
package com.daltaro.net;

import com.daltaro.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SubscribedHashtagsRequest extends ApiRequest<List<String>>
{
   private static final String URI = "/api/hashtag/subscribed_to_list/";

   public SubscribedHashtagsRequest(int offset)
   {
      super(Object.class);
      setRequestUri(URI + offset + "/" + Config.DEFAULT_LIMIT);
   }

   @Override
   protected List<String> processData(String jResultStr)
   {
      Object data = super.processData(jResultStr);

      List<String> res = new ArrayList<String>();
      // Anything other than a map holding a list under "tags" yields an empty list; e.g.
      // {"tags":[{"tag":"a"}]} gives ["a"].
      if (data instanceof Map)
      {
         data = ((Map)data).get("tags");
         if (data instanceof List)
            for (Map<String, String> hashtag : (List<Map<String, String>>)data)
               res.add(hashtag.get("tag"));
      }
      return res;
   }
}
