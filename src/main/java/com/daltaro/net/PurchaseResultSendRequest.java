/*
 * Builds a POST to the receipt endpoint whose body carries the given JSON string as its single
 * originalJson parameter, with an untyped Object result.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

class PurchaseResultSendRequest extends ApiRequest<Object>
{
   private final String mOriginalJson;
   private final static String URI = "/api/receipt/";

   public PurchaseResultSendRequest(String jsonString)
   {
      super(Object.class);
      mOriginalJson = jsonString;

      setRequestUri(URI);
      setRequestMethod(RequestMethod.POST);
   }

   @Override
   protected String getParamString()
   {
      return "originalJson=" + mOriginalJson;
   }
}
