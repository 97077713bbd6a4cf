/*
 * Signs up with Twitter from the login screen and checks that the backend store then holds a new
 * user with the Twitter id and token that TwitterAuthClient was set to return. The session and the
 * package lookup are prepared before the login screen opens.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.creator.machinima.R;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterSignInTest {
    @Test
    public void twitterRegistersWhenTheBackendDoesNotKnowTheAccount() throws Exception {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = RuntimeEnvironment.getApplication().getString(R.string.twitter_package);
        // The package named by the twitter_package string is registered with the shadow package
        // manager, so the app's lookups of that name find it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
        TwitterAuthClient.setSignInSession("tw-token-new", "tw-secret-new", 2002);
        Activity login = loginFromHome();
        tap(login, "Sign up with Twitter");
        AppRun.waitFor(login::isFinishing);
        synchronized (store()) {
            // The numeric id passed as 2002 is stored on the user as the string "2002".
            assertTrue(store().getUsers().stream().anyMatch(u -> "2002".equals(u.twitterId) && "tw-token-new".equals(u.twitterToken)));
        }
    }
}
