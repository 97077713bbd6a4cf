// Stand-in for the Facebook SDK's LoginManager: sign-in completes with the token a run (-Dfacebook.token) or a test (setSignInToken) supplies, else it is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static String signInToken;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The token the next sign-ins complete with; null makes them cancelled. */
    public static void setSignInToken(String token) {
        signInToken = token;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callbackManager is ignored, whereas the SDK routes sign-in results through it.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    // Answers later on the main thread, as the sign-in screen would.
    private void logIn(Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String token = signInToken != null ? signInToken : System.getProperty("facebook.token");
        final Set<String> granted = new HashSet<>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (token == null || token.isEmpty()) {
                    target.onCancel();
                    return;
                }
                // Permissions granted earlier to the same token are kept.
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null && token.equals(current.getToken())) {
                    granted.addAll(current.getPermissions());
                }
                // The new token is not made current here, whereas the SDK sets it as the current
                // access token before onSuccess.
                target.onSuccess(new LoginResult(new AccessToken(token, granted)));
            }
        });
    }
}
