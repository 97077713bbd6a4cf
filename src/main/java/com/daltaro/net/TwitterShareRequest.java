/*
 * Shares a sequence by POSTing its id together with an access token and secret, then returns the
 * sequence_id from the parsed reply map.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

import java.util.Map;

class TwitterShareRequest extends ApiRequest<String>
{
   private static final String URI = "/api/share/twitter";

   private String mSequenceId;
   private String mAccessToken;
   private String mAccessSecret;

   public TwitterShareRequest(String sequenceId, String accessToken, String accessSecret)
   {
      super(Map.class);

      setRequestUri(URI);
      setRequestMethod(RequestMethod.POST);

      mSequenceId = sequenceId;
      mAccessToken = accessToken;
      mAccessSecret = accessSecret;
   }


   @Override
   protected String getParamString()
   {
      return "sequence_id=" + mSequenceId
            + "&access_token=" + mAccessToken
            + "&access_secret=" + mAccessSecret;
   }

   @Override
   protected String prepareUrlString()
   {
      // Builds the full address from the inherited endpoint plus the fixed share path.
      return mEndpoint + URI;
   }

   @Override
   protected String processData(String jResultStr)
   {
      Map<String, String> json = (Map<String, String>) (Object) super.processData(jResultStr);
      // String concatenation turns a missing sequence_id into the text "null" instead of a null
      // result.
      return "" + json.get("sequence_id");
   }
}
