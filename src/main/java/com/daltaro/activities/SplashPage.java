/*
 * Startup activity that leaves only once two things are ready: the model's init data and the
 * outcome of any automatic login. If init data already exists when content is set up, onStart
 * navigates at once. Otherwise it listens for INIT, LOGIN and LOGOUT, starts loadInit and an
 * auto-login, and records each event in the initialized and authSettled flags. After every event
 * proceedIfReady checks both flags and, when both are set, preloads stream screens and moves on.
 * Activity results that arrive before init are held and replayed on INIT, and the first model
 * failure shows an error dialog that closes the activity.
 */
package com.daltaro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.ScreenType;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ErrorCode;
import com.daltaro.callback.ServiceException;
import com.daltaro.fragments.ShareTarget;
import com.daltaro.imaging.DebugLog;
import com.daltaro.imaging.FacebookLoginHelper;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.Model.ModelListener;
import com.daltaro.model.Screen;
import com.daltaro.model.Screen.BasicMultiScreen;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.placeholder.StyleHelper;

import java.util.List;

/**
 * The activity the user starts on.  This will handle configuration setup, and determining which screen to display to
 * the user.
 */
public class SplashPage extends BaseActivity implements ModelListener
{
    private static final String TAG = "Victorious:" + SplashPage.class.getName();

    //----- FIELDS -----

    /**
     * If the model init call has finished.
     */
    private boolean initialized = false;

    /**
     * If automatic authentication has completed.
     */
    private boolean authSettled = false;

    /**
     * If an error alert has been displayed (so we don't display more than one).
     */
    private boolean errorShown = false;

    /**
     * If the init data was already available when the content was set up.
     */
    private boolean initDataLoaded = false;

    /**
     * An activity result received before init finished; it is replayed once init completes.
     */
    private PendingActivityResult pendingResult = null;

    //========== INIT ==========

    @Override
    protected void setupContent(final Bundle savedInstanceState)
    {
        setContentView(R.layout.splash);
        // With init data already cached, the notification id from the launch intent is recorded
        // and the stored notifications are cleared. The initDataLoaded flag then makes onStart
        // navigate directly, without listeners or login.
        if(model.getInitData() != null)
        {
            if(hasNotificationExtra())
            {
                setNotificationSource(getIntent().getExtras().getString("notification_id"));
                AppToolkit.getInstance().getPreferences().setNotifications(null);
            }
            initDataLoaded = true;
        }
        else
        {
            // The INIT handler later sends its own start ping through sendStartTrackingPing.
            skipNextStartPing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the latest early result is kept, because each new one overwrites pendingResult. The
        // INIT handler sets initialized before replaying through this method, so the replayed call
        // reaches super instead of being queued again.
        if(initialized)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            DebugLog.error(TAG, "onActivityResult is being called prior to app initialization: " + data);
            pendingResult = new PendingActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if(initDataLoaded)
        {
            // navigateToNextScreen reads model.getInitData(), so it is only called on this path or
            // after INIT.
            navigateToNextScreen();
        }
        else
        {
            // Registration comes before loadInit and the login calls so that their events reach
            // onModelChanged.
            model.addListener(this, Event.INIT, Event.LOGIN, Event.LOGOUT);

            // initialized survives a stop and restart of the activity, so a second onStart does
            // not load init again.
            if(!initialized)
            {
                model.loadInit();
            }

            // With no login request started there is nothing to wait for, so auth is settled at
            // once. Otherwise it settles when a LOGIN or LOGOUT event arrives.
            final boolean loggingIn = attemptAutoLogin();
            if(!loggingIn)
            {
                authSettled = true;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        model.removeListener(this, Event.INIT, Event.LOGIN, Event.LOGOUT);
        super.onDestroy();
    }

    //========== AUTOMATIC LOGIN ==========

    private boolean attemptAutoLogin()
    {
        final UserPreferences prefs = AppToolkit.getInstance().getPreferences();

        final ShareTarget loginType = prefs.getAccountType();
        boolean loggingIn = prefs.getAutoLogin();
        // Returns true only when a login was started: an email login for DEFAULT with saved
        // credentials, a Twitter login with saved tokens, or the Facebook helper for FACEBOOK.
        // Returns false when auto-login is off or the needed credentials are missing.
        if(loggingIn)
        {
            switch(loginType)
            {
                case DEFAULT:
                    if(prefs.hasEmailLogin())
                    {
                        model.login(prefs.getEmail(), prefs.getPassword());
                    }
                    else
                    {
                        loggingIn = false;
                    }
                    break;

                case FACEBOOK:
                    FacebookLoginHelper.logIn(this);
                    break;

                case TWITTER:
                    if(prefs.hasTwitterLogin())
                    {
                        model.loginTwitter(prefs.getTwitterToken(), prefs.getSecretToken(), prefs.getTwitterUserId());
                    }
                    else
                    {
                        DebugLog.error(TAG, "No Twitter user available to log in.");
                        loggingIn = false;
                    }
                    break;
                default:
                    DebugLog.error(TAG, "Unknown login type");
                    loggingIn = false;
                    break;
            }
        }
        return loggingIn;
    }

    private boolean proceedIfReady()
    {
        boolean proceeding = false;
        // Each listener event calls this, so whichever flag is set last triggers the move. The
        // return value tells whether it proceeded.
        if(initialized && authSettled)
        {
            proceeding = true;
            loadAllScreenStreams();
            navigateToNextScreen();
        }
        return proceeding;
    }

    private void navigateToNextScreen()
    {
        // Forced registration applies only when the scaffold requires it, stored preferences show
        // no usable login, and modern login is enabled. Otherwise the HOME screen starts with
        // CLEAR_TOP, receiving this activity's intent, which markDeepLink may have tagged.
        if(model.getInitData().getScaffold().getLoginAndRegistrationView().isForceRegistration() && !isAuthenticated() &&
           VictoriousHelper.isModernLoginEnabled())
        {
            Intent launchIntent =
                    new Intent(this, ModernLoginAndRegistrationPage.class);
            startActivity(launchIntent);

            finish();
        }
        else if(!isFinishing())
        {
            VictoriousHelper.startScreenWithFlags(this, ScreenType.HOME, getIntent(),
                                                  Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
        }
    }

    private boolean hasNotificationExtra()
    {
        return getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra("notification_id");
    }

    /**
     * Marks the intent with "android_deeplink" when a data URI is present, so the home screen
     * receives the flag, and tells whether it did.
     */
    private boolean markDeepLink()
    {
        final boolean handled;
        if(getIntent() != null && getIntent().getData() != null)
        {
            getIntent().putExtra("android_deeplink", true);
            handled = true;
        }
        else
        {
            handled = false;
        }
        return handled;
    }

    private void sendStartTrackingPing()
    {
        final List<String> init = model.getInitData().getTracking().getInit();
        String notificationId = "";
        if(hasNotificationExtra())
        {
            final Bundle extras = getIntent().getExtras();
            notificationId = extras.getString("notification_id");
        }
        else if(markDeepLink())
        {
            notificationId = getIntent().getData().toString();
        }
        Requests.sendTrackingPingForNotification(init, notificationId);
    }

    private boolean isAuthenticated()
    {
        final UserPreferences prefs = AppToolkit.getInstance().getPreferences();
        final ShareTarget loginType = prefs.getAccountType();
        // Judged from stored preferences, not from a finished login. FACEBOOK keeps the auto-login
        // value, so it counts as authenticated whenever auto-login is on.
        boolean authenticated = prefs.getAutoLogin();
        if(authenticated)
        {
            switch(loginType)
            {
                case DEFAULT:
                    authenticated = prefs.hasEmailLogin();
                    break;
                case FACEBOOK:
                    break;
                case TWITTER:
                    authenticated = prefs.hasTwitterLogin();
                    break;
                default:
                    authenticated = false;
                    break;
            }
        }

        return authenticated;
    }

    private void loadAllScreenStreams()
    {
        // Called only for its side effects; the result is not used.
        NavigationConfig.getTopMenu();
        // Goes one level into multi screens. Their child screens go to loadStreamIfDirectory
        // directly, so a multi screen nested inside another is not expanded.
        for(Screen screen : model.getScreens())
        {
            // Multi screens load the streams of each of their child screens.
            if(screen instanceof BasicMultiScreen)
            {
                List<Screen> multiScreens = ((BasicMultiScreen) screen).getScreens();
                for(int i = 0; i < multiScreens.size(); i++)
                {
                    loadStreamIfDirectory(multiScreens.get(i));
                }
            }
            else
            {
                loadStreamIfDirectory(screen);
            }
        }
    }

    private void loadStreamIfDirectory(Screen screen)
    {
        // A stream load starts only for directory or stream screens that have a non-null stream
        // URL.
        if(Screen.isDirectoryOrStreamScreen(screen))
        {
            final String streamUrl = StyleHelper.getStreamUrl(screen);
            if(streamUrl != null)
            {
                model.loadStream(screen.getId(), streamUrl);
            }
        }
    }

    //========== MODEL LISTENER ==========

    @Override
    public void onModelChanged(final Model model, final Event event, final Object object)
    {
        switch(event)
        {
            case INIT:
                // initialized must be true before the replay below, or onActivityResult would
                // queue the result again.
                initialized = true;
                if(pendingResult != null)
                {
                    onActivityResult(pendingResult.getRequestCode(), pendingResult.getResultCode(),
                                     pendingResult.getData());
                    pendingResult = null;
                }
                sendStartTrackingPing();
                break;

            case LOGIN:
            case LOGOUT:
                authSettled = true;
                break;
        }

        proceedIfReady();
    }

    @Override
    public void onModelFailure(final Model model, final Event event, final Throwable throwable)
    {
        VictoriousHelper.logRequestError(throwable);
        // The no-internet message is the default. It is replaced only by the error of a
        // ServiceException whose error is not DEFAULT.
        String errorMessage = ErrorCode.INTERNET_NOT_CONNECTED.getMessage();
        if(throwable instanceof ServiceException &&
           (((ServiceException) throwable).getError()) != ErrorCode.DEFAULT)
        {
            errorMessage = ((ServiceException) throwable).getError().getMessage();
        }
        // Only the first failure shows a dialog; later failures are only logged.
        if(!errorShown)
        {
            errorShown = true;
            new AlertDialog.Builder(this)
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            SplashPage.this.finish();
                        }
                    })
                    .show();
        }
    }
}
