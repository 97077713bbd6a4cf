/*
 * Fetches a page of sequences for a stream id; the path always carries a literal 0 before the
 * offset and the page size.
 */
package com.daltaro.net;

import com.daltaro.Config;

class SequenceStreamRequest extends SequenceGetRequest
{
   private static final String URI = "/api/sequence/detail_list_by_stream/";

   public SequenceStreamRequest(String streamId, int offset)
   {
      setRequestUri(URI + streamId + "/" + 0 + "/" + offset + "/" + Config.ITEMS_PER_PAGE);
   }
}
