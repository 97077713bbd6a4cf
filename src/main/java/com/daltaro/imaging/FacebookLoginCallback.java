/*
 * Receives the outcome of a Facebook login that FacebookLoginHelper started and registered with
 * the LoginManager. It shares the static FacebookLoginHelper.listener with that helper. When a
 * listener is set, success or error is reported to it and the field is cleared, so each listener
 * fires at most once. When no listener is set, a successful login becomes an app login through the
 * Model.
 */
package com.daltaro.imaging;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.daltaro.AppToolkit;
import com.daltaro.VictoriousHelper;
import com.daltaro.fragments.ShareTarget;
import com.daltaro.model.Model;

/**
 * FacebookLoginCallback handles Facebook login success/fail.
 */
class FacebookLoginCallback implements FacebookCallback<LoginResult> {

   @Override
   public void onSuccess(LoginResult loginResult) {
      this.handleLoginResult(loginResult);
   }

   @Override
   public void onCancel() {
      // Cancelling drops the pending listener without calling it, so neither onLoggedIn nor
      // onLoginFailed runs.
      FacebookLoginHelper.listener = null;
   }

   @Override
   public void onError(FacebookException exception) {
      if (FacebookLoginHelper.listener != null) {
         FacebookLoginHelper.listener.onLoginFailed();
         FacebookLoginHelper.listener = null;
      }

      // Still holding an access token after the error -- log out
      if (AccessToken.getCurrentAccessToken() != null) {
         Model.getInstance().logout();
      }

      VictoriousHelper.logRequestError(exception);
   }

   public void handleLoginResult(LoginResult loginResult) {
      AccessToken accessToken = loginResult.getAccessToken();
      // Stored as the SDK's current token first, so FacebookLoginHelper.isLoggedIn and the
      // permission checks see it.
      AccessToken.setCurrentAccessToken(accessToken);
      if (FacebookLoginHelper.listener != null) {
         FacebookLoginHelper.listener.onLoggedIn();
         FacebookLoginHelper.listener = null;
      } else {
         AppToolkit.getInstance().getPreferences().setAccountType(ShareTarget.FACEBOOK);
         if (accessToken != null) {
            Model.getInstance().loginFacebook(accessToken.getToken());
         } else {
            Model.getInstance().loginFallback();
         }
      }
   }
}
