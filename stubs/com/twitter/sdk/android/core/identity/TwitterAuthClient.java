// Stand-in for the Twitter SDK's TwitterAuthClient: sign-in completes with the session a run (-Dtwitter.token, -Dtwitter.secret, -Dtwitter.userId) or a test (setSignInSession) supplies, else it fails as cancelled.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static TwitterSession signInSession;

    /** The session the next sign-ins complete with; null makes them cancelled. */
    public static void setSignInSession(String token, String secret, long userId) {
        signInSession = token == null ? null : new TwitterSession(new TwitterAuthToken(token, secret), userId);
    }

    // Answers later on the main thread, as the sign-in screen would.
    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        // The activity is never used and nothing is checked for null, unlike the SDK's client,
        // which rejects a null activity or callback before starting sign-in.
        final TwitterSession session = signInSession != null ? signInSession : sessionFromProperties();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    callback.failure(new TwitterException("Authorization cancelled"));
                } else {
                    callback.success(new Result<>(session));
                }
            }
        });
    }

    /** The stand-in opens no sign-in screen, so there is no activity result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static TwitterSession sessionFromProperties() {
        String token = System.getProperty("twitter.token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        return new TwitterSession(new TwitterAuthToken(token, System.getProperty("twitter.secret", "")),
                Long.parseLong(System.getProperty("twitter.userId", "0")));
    }
}
