/*
 * Likes a sequence by POSTing its id as sequence_id to the like endpoint, with an untyped Object
 * result.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

public class SequenceLikeRequest extends ApiRequest<Object>
{
   private static final String URI = "/api/sequence/like";

   public SequenceLikeRequest(String sequenceId)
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
