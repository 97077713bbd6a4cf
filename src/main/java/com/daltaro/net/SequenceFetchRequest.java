/*
 * Fetches a sequence by id, with an optional remix id appended as an extra URL-encoded path
 * segment.
 */
package com.daltaro.net;

import com.evlalio.util.Utils;

class SequenceFetchRequest extends SequenceGetRequest
{
   private static final String URI = "/api/sequence/fetch/";

   public SequenceFetchRequest(String sequenceId)
   {
      setRequestUri(URI + sequenceId);
   }

   public SequenceFetchRequest(String sequenceId, String remixId)
   {
      String uri = URI + sequenceId;
      // An empty remix id leaves the path as the base plus the sequence id, e.g.
      // "/api/sequence/fetch/7".
      if (!Utils.isEmpty(remixId))
         uri += "/" + Utils.urlEncode(remixId);
      setRequestUri(uri);
   }
}
