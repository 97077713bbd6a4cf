/*
 * Shared base for requests whose reply parses into a list of Sequence items; subclasses only set
 * the URI, and processData drops the items that arrive incomplete.
 */
package com.daltaro.net;

import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Sequence;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns {@link Sequence} list.
 */
abstract class SequenceGetRequest extends ApiRequest<List<Sequence>>
{
   public SequenceGetRequest()
   {
      super(Sequence.class);
   }

   @Override
   protected List<Sequence> processData(String jResultStr)
   {
      List<Sequence> sequences = super.processData(jResultStr);
      List<Sequence> res = new ArrayList<Sequence>();
      for (Sequence item : sequences)
      {
         // An item is dropped only when both category and stream content type are null; having
         // either one keeps it, and each dropped item is only logged.
         if (item.getCategory() == null && item.getStreamContentType() == null)
         {
            DebugLog.debug(TAG, "Bad data from server. Sequence is missing category: " + item);
            continue;
         }

         res.add(item);
      }
      return res;
   }
}
