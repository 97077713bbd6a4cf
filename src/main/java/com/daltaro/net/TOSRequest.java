/*
 * Fetches the terms of service, parsing the reply as a map and returning its html entry as a
 * string.
 */
package com.daltaro.net;

import java.util.Map;

class TOSRequest extends ApiRequest<String>
{
   private static final String URI = "/api/tos";

   public TOSRequest()
   {
      super(Map.class);
      setRequestUri(URI);
   }

   @Override
   protected String processData(String jResultStr)
   {
      Map<String, String> data = (Map<String, String>) (Object) super.processData(jResultStr);

      // Concatenating with "" turns a missing html entry into the text "null" rather than a null
      // result.
      return "" + data.get("html");
   }
}
