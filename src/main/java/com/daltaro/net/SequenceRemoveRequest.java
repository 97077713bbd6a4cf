/*
 * Removes a sequence by POSTing its id as sequence_id to the remove endpoint, with an untyped
 * Object result.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

class SequenceRemoveRequest extends ApiRequest<Object>
{
   private static final String URI = "/api/sequence/remove";
   private String sequenceId;

   public SequenceRemoveRequest(String sequenceId)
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
