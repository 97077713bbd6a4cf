/*
 * Posts a repost of the node with the given parent id, optionally under a name; the name pair is
 * added to the body only when a name was given.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;
import com.evlalio.util.Utils;

class RepostRequest extends ApiRequest<Object>
{
   private static final String URI = "/api/repost/create";

   public RepostRequest(String id)
   {
      super(Object.class);
      setRequestMethod(RequestMethod.POST);
      mParentId = id;
      setRequestUri(URI);
   }

   public RepostRequest(String id, String name)
   {
      this(id);
      mName = name;
   }

   private final String mParentId;
   private String mName;

   @Override
   protected String getParamString()
   {
      String str = "parent_node_id=" + mParentId;

      // The name is URL-encoded before it is appended; with a null name, id "42" yields just
      // "parent_node_id=42".
      if (mName != null) str += "&name=" + Utils.urlEncode(mName);
      return str;
   }
}
