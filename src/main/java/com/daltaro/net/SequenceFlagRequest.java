/*
 * Flags a sequence by POSTing its id as the single sequence_id parameter to the flag endpoint; the
 * response is left as an untyped Object.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

class SequenceFlagRequest extends ApiRequest<Object>
{
   private String sequenceId;
   private static final String URI = "/api/sequence/flag";

   public SequenceFlagRequest(String sequenceId)
   {
      super(Object.class);
      this.sequenceId = sequenceId;

      setRequestMethod(RequestMethod.POST);
      setRequestUri(URI);
   }

   @Override
   protected String getParamString()
   {
      return "sequence_id=" + sequenceId;
   }
}
