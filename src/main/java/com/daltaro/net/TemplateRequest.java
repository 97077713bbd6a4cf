/*
 * Fetches the template endpoint and parses the whole reply into an InitData object.
 */
package com.daltaro.net;

import com.daltaro.model.InitData;

class TemplateRequest extends ApiRequest<InitData>
{
   private static final String URI = "/api/template";

   public TemplateRequest()
   {
      super(InitData.class);
      setRequestUri(URI);
   }
}
