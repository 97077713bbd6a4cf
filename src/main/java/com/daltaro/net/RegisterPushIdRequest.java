/*
 * Registers a push id with the server through a POST whose single push_id parameter holds the id
 * given to the constructor.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

import java.util.List;

class RegisterPushIdRequest extends ApiRequest<List<String>>
{
   private static final String URI = "/api/device/register_push_id";

   private String mPushId;

   public RegisterPushIdRequest(String pushId)
   {
      super(String.class);
      setRequestUri(URI);
      setRequestMethod(RequestMethod.POST);
      mPushId = pushId;

   }

   @Override
   protected String getParamString()
   {
      return "push_id="+mPushId;
   }

   @Override
   protected String prepareUrlString()
   {
      // Builds the full address by appending the fixed register path to the inherited endpoint.
      return mEndpoint + URI;
   }
}
