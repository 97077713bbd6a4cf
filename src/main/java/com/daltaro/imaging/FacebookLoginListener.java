package com.daltaro.imaging;

/**
 * Implementations are set via FacebookLoginHelper.setListener and receive one callback per
 * attempt.
 */
public interface FacebookLoginListener {

   /**
    * Called when login was successful.
    */
   void onLoggedIn();

   /**
    * Called when there was an error during login.
    */
   void onLoginFailed();
}
