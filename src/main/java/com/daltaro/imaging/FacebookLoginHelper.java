/*
 * Starts Facebook logins and permission requests, and reports whether the current access token
 * carries given permissions. Results return through the shared static CallbackManager. The hosting
 * activity must forward its onActivityResult to handleActivityResult, which passes the result to
 * the FacebookLoginCallback registered with the LoginManager on the first request. An optional
 * listener, set with setListener before a request, is kept in a static field that
 * FacebookLoginCallback reads and clears.
 */
package com.daltaro.imaging;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

/**
 * FacebookLoginHelper provides static methods to initiate the Facebook Login process.
 */
public final class FacebookLoginHelper {
   private static final CallbackManager callbackManager = CallbackManager.Factory.create();
   /**
    * Keeps the callback from being registered with the LoginManager more than once per class load.
    */
   private static boolean callbackRegistered;
   static FacebookLoginListener listener;

   public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
   }

   public static void logIn(Activity activity) {
      // These are read permissions; publish_actions goes through the publish path instead.
      requestPermissions(activity, false, "public_profile", "email");
   }

   public static void requestFriendsPermission(Activity activity) {
      requestPermissions(activity, false, "user_friends");
   }

   public static void requestPublishPermission(Activity activity) {
      requestPermissions(activity, true, "publish_actions");
   }

   /**
    * publishRequest chooses logInWithPublishPermissions over logInWithReadPermissions. The varargs
    * become the permission list; for example, logIn passes public_profile and email.
    */
   private static void requestPermissions(Activity activity, boolean publishRequest, String... permissions) {
      List<String> permissionList = Arrays.asList(permissions);
      if (ensureCallbackRegistered()) {
         if (!publishRequest) {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissionList);
         } else {
            LoginManager.getInstance().logInWithPublishPermissions(activity, permissionList);
         }
      }
   }

   public static void setListener(FacebookLoginListener listener) {
      FacebookLoginHelper.listener = listener;
   }

   public static boolean isLoggedIn() {
      return AccessToken.getCurrentAccessToken() != null;
   }

   public static boolean hasFriendsPermission() {
      // isLoggedIn is checked first, so getPermissions is never called on a null token.
      return isLoggedIn() && AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends");
   }

   public static boolean hasPublishPermission() {
      return isLoggedIn() && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
   }

   public static boolean ensureCallbackRegistered() {
      if (!callbackRegistered) {
         LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback());
         callbackRegistered = true;
      }

      // Returns true on every path, so requestPermissions always goes on to start the login.
      return true;
   }
}
