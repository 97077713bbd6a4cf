/*
 * Unlikes a sequence by POSTing its id as sequence_id to the unlike endpoint, with an untyped
 * Object result.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

public class SequenceUnlikeRequest extends ApiRequest<Object>
{
   private static final String URI = "/api/sequence/unlike";

   public SequenceUnlikeRequest(String sequenceId)
   {
      super(Object.class);
      this.sequenceId = sequenceId;
      setRequestMethod(RequestMethod.POST);
      setRequestUri(URI);
   }

   private String sequenceId;

   @Override
   protected String getParamString()
   {
      return "sequence_id=" + sequenceId;
   }
}
