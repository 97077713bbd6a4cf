/*
 * Sends a password reset as a POST carrying the new password, user token and device token, and
 * returns the parsed login with the password copied onto it.
 */
package com.daltaro.net;

import com.daltaro.model.UserLogin;
import com.evlalio.net.RequestMethod;
import com.evlalio.util.Utils;

class ResetPwdRequest extends ApiRequest<UserLogin>
{
   private static final String URI = "/api/password_reset";

   private final String pwd;
   private final String token;
   private final String deviceToken;

   public ResetPwdRequest(String password, String token, String deviceToken)
   {
      super(UserLogin.class);
      this.pwd = password;
      this.token = token;
      this.deviceToken = deviceToken;

      setRequestMethod(RequestMethod.POST);
      setRequestUri(URI);
   }

   @Override
   protected String getParamString()
   {
      StringBuilder builder = new StringBuilder();

      // When Utils.isEmpty reports the password empty, both the new_password pair and its trailing
      // ampersand are left out, so the body starts at user_token.
      if (!Utils.isEmpty(pwd))
         builder.append("new_password=" + Utils.urlEncode(pwd) + "&");

      builder.append("user_token=" + token);
      builder.append("&device_token=" + deviceToken);

      return builder.toString();
   }

   @Override
   protected UserLogin processData(String jStr)
   {
      UserLogin result = super.processData(jStr);
      // Copies the password sent in this request onto the parsed login, so callers get it back
      // along with the server's reply.
      result.setPassword(pwd);

      return result;
   }
}
