/*
 * Drives a fragment-based login and registration flow whose screens, options and backgrounds come
 * from the model's init data. A landing screen offers sign-in options that lead to email
 * registration steps, email login, a password reset path (dialog, then token and new-password
 * screens), or Facebook and Twitter sign-in. All screens share one toolbar action text: its label
 * and its click target depend on the type of fragment in the fragment container, and a back-stack
 * listener keeps the toolbar in step. Fragments report back through the implemented callback
 * interfaces, and each registration step carries an "index" argument that is used to find the next
 * step. A model listener finishes social sign-ins and, when the social account does not exist yet,
 * falls back to registering it; an optional background video is fetched as a sequence and looped
 * behind the layout.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager.OnBackStackChangedListener;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.machinima.R;
import com.facebook.AccessToken;
import com.daltaro.AppToolkit;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ErrorCode;
import com.daltaro.callback.ServiceException;
import com.daltaro.fragments.ChangePasswordCallback;
import com.daltaro.fragments.ChangePasswordFragment;
import com.daltaro.fragments.EmailPasswordFragment;
import com.daltaro.fragments.EmailLoginFragment;
import com.daltaro.fragments.EmailPasswordScreenCallbacks;
import com.daltaro.fragments.EmailLoginScreenCallbacks;
import com.daltaro.fragments.EnterNameFragment;
import com.daltaro.fragments.EnterNameScreenCallbacks;
import com.daltaro.fragments.LandingScreenCallbacks;
import com.daltaro.fragments.LandingScreenFragment;
import com.daltaro.fragments.ProfileAskCallback;
import com.daltaro.fragments.ProfileAskFragment;
import com.daltaro.fragments.ReadyCallback;
import com.daltaro.fragments.ResetTokenCallback;
import com.daltaro.fragments.ResetTokenFragment;
import com.daltaro.fragments.SuggestedUsersFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.imaging.FacebookLoginHelper;
import com.daltaro.imaging.FormValidator;
import com.daltaro.imaging.TwitterLoginCallback;
import com.daltaro.imaging.ValidationError;
import com.daltaro.model.Asset;
import com.daltaro.model.Background;
import com.daltaro.model.LoginAndRegistrationView;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.Model.ModelListener;
import com.daltaro.model.Screen;
import com.daltaro.model.Sequence;
import com.daltaro.model.SignInOption;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.thirdparty.player.ExoPlayerListener;
import com.daltaro.thirdparty.player.Renderer;
import com.daltaro.video.ExoVideoPlayer;
import com.daltaro.video.PlayerEvent;
import com.daltaro.video.VideoPlayer;
import com.daltaro.video.VideoPlayerListener;
import com.google.android.exoplayer.ExoPlayer;
import com.evlalio.android.Resource;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This Activity handles the new modern registration flow.
 */
public class ModernLoginAndRegistrationPage extends BaseActivity implements EmailPasswordScreenCallbacks,
        EnterNameScreenCallbacks, LandingScreenCallbacks, EmailLoginScreenCallbacks, ProfileAskCallback,
        ChangePasswordCallback, ResetTokenCallback, ReadyCallback {

    /**
     * Log tag for the DebugLog errors raised while preparing or playing the background video.
     */
    private static final String TAG = "ModernLoginAndRegistration";

    /**
     * Top toolbar for the screen.
     */
    private Toolbar toolbar;

    /**
     * Action TextView in the toolbar; shows login, next or done depending on the current screen.
     */
    TextView actionText;

    /**
     * ImageView that holds the logo on the top toolbar.
     */
    private ImageView logoView;

    /**
     * Input field for the email that sits in dialog that pops up when user clicks forgot password.
     */
    private EditText emailField;

    /**
     * Root view for the progress bar that spins when waiting for servers to respond to api call.
     */
    View progressContainer;

    /**
     * Model object for LoginAndRegistration.
     */
    private LoginAndRegistrationView.ModernLoginAndRegistrationFlow loginFlow;

    /**
     * Url for the privacy policy page.
     */
    private String privacyUrl;

    /**
     * Used to ensure that we know which sign in option was selected in cases where we're waiting for
     * a login or account update message from the model.
     */
    SignInOption signInOption;

    /**
     * Twitter API wrapper for getting authorization.
     */
    private TwitterAuthClient twitterAuthClient;

    /**
     * Sequence associated with the background video if there is one.
     */
    Sequence sequence;

    /**
     * Player for the video.
     */
    VideoPlayer mediaPlayer;

    /**
     * The TextureView to display the video into.
     */
    private TextureView videoTextureView;

    /**
     * Does login/reg screen have logo?
     */
    private boolean hasLogo;

    /**
     * Dialog that pops up when Forgot Password is clicked.
     */
    AlertDialog resetPasswordDialog;

    /**
     * Set once the activity has been destroyed.
     */
    private boolean destroyed;

    /**
     * Listener for back stack changes.  Updates the toolbar and action text based on the current fragment.
     */
    private OnBackStackChangedListener backStackListener = new OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {

            // Runs after each back-stack change, so the container now holds the fragment being
            // shown. The landing screen gets the logo and cancel-or-nothing navigation from
            // updateToolbarForScreen, and every other screen gets the back arrow.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            actionText.setText(getTitleForFragment(fragment));

            if (fragment instanceof LandingScreenFragment) {
                updateToolbarForScreen();
            } else {
                showBackToolbar();
            }
        }
    };

    /**
     * Listener for when user presses done on the forgot password field.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME done action submits. Returning false leaves the action unconsumed, so
            // the editor's default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitForgotPassword();
            }
            return false;
        }
    };

    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling keeps the dialog object in resetPasswordDialog, so
            // showResetPasswordDialog re-shows this same instance later instead of building a new
            // one.
            resetPasswordDialog.cancel();
        }
    };

    private OnClickListener resetClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Takes the same path as pressing done on the keyboard, so validation and the request
            // are identical for both.
            submitForgotPassword();
        }
    };

    /**
     * Callback to be executed when the servers respond to our request to reset password with token
     * that should be used to reset the password.
     */
    private ApiCallback<String> forgotPasswordCallback = new ApiCallback<String>() {

        @Override
        public void onSuccess(String resetToken) {
            // The reset token from the server is handed to the token screen, and only then is the
            // spinner hidden and the dialog dismissed. The dialog is dismissed, not cleared, so
            // its entered email is still there next time.
            showResetTokenScreen(resetToken);
            progressContainer.setVisibility(View.GONE);
            resetPasswordDialog.dismiss();
        }

        @Override
        public void onFailure(ServiceException exception) {
            // On failure the dialog stays open with the email still entered so the user can retry.
            // Only the spinner is hidden.
            progressContainer.setVisibility(View.GONE);
            Toast.makeText(ModernLoginAndRegistrationPage.this,
                    getResources().getString(R.string.modreg_failure_generic_toast), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Listens to the model for callbacks when an account has been created or account details have been
     * changed, finishes the registration process.
     */
    private ModelListener modelListener = new ModelListener() {
        @Override
        public void onModelChanged(Model model, Event event, Object data) {
            // Only Facebook and Twitter sign-ins finish here. Email flows finish through the
            // fragment callbacks (onLoginResult, onLoginSucceeded, onProfileUpdated and the rest),
            // so a LOGIN event during email registration does not close the activity by itself.
            if ((event == Event.LOGIN || event == Event.ACCOUNT_UPDATE) && (signInOption == SignInOption.facebook || signInOption == SignInOption.twitter)) {
                finishRegistration();
            }
        }

        @Override
        public void onModelFailure(Model model, Event event, Throwable throwable) {
            if (throwable instanceof ServiceException) {
                ServiceException exception = (ServiceException)throwable;
                // A failed social login with DOES_N0T_EXIST means there is no account for these
                // credentials yet, so the same credentials are used to register one. If that
                // registration is reported as LOGIN or ACCOUNT_UPDATE, onModelChanged above
                // finishes the flow. Failures with any other error code, or for email sign-in, are
                // ignored here.
                if (exception.getError() == ErrorCode.DOES_N0T_EXIST && (signInOption == SignInOption.facebook || signInOption == SignInOption.twitter)) {
                    if (signInOption == SignInOption.facebook) {
                        // The Facebook token is not stored by this class. It is read from the
                        // Facebook SDK's current access token at the time of the failure.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        Model.getInstance().registerFacebook(accessToken.getToken());
                    } else { // twitter
                        UserPreferences prefs = AppToolkit.getInstance().getPreferences();
                        // Twitter credentials come from the stored user preferences. If none are
                        // stored, nothing is registered and the failure is dropped silently.
                        if (prefs.hasTwitterLogin()) {
                            Model.getInstance().registerTwitter(prefs.getTwitterToken(), prefs.getSecretToken(), prefs.getTwitterUserId());
                        }
                    }
                }
            }
        }
    };

    /**
     * Callback for when we've finished trying to download the sequence for the video background.
     */
    private ApiCallback<List<Sequence>> sequenceCallback = new ApiCallback<List<Sequence>>() {
        @Override
        public void onSuccess(List<Sequence> result) {
            // The sequence request can complete after onDestroy. releasePlayer has already run by
            // then, so a player built now would never be released, and a view would be added to a
            // destroyed activity.
            if (destroyed) {
                return;
            }
            // Only the first sequence is used, so the response is expected to hold at least one.
            // get(0) on an empty list throws IndexOutOfBoundsException. The sequence must be
            // assigned before setupVideoPlayer, because prepareVideoRenderer reads it.
            sequence = result.get(0);
            setupVideoPlayer();
        }

        @Override
        public void onFailure(ServiceException exception) {
             // On failure the error is only logged. No player is created and the landing screen
             // keeps its static look.
             VictoriousHelper.logRequestError(exception);
        }
    };

    /**
     * Callback to be notified of player preparation and playback state changes.
     */
    private VideoPlayerListener playerListener = new VideoPlayerListener() {

        @Override
        public void onStateChanged(int newState, boolean playWhenReady) {
        }

        @Override
        public void onVideoError() {
        }

        @Override
        public boolean prepareVideoRenderer() {

            // The player calls this to get a renderer. The renderer is built from the sequence's
            // assets and the player's event handler, then installed, and the player is prepared.
            // An IOException is logged and reported as false, and no renderer is set.
            boolean success = true;
            List<Asset> assets = VictoriousHelper.getAssetsForSequence(sequence);
            try {
                Renderer videoRenderer = VideoPlayer.buildRenderer(
                        ModernLoginAndRegistrationPage.this, assets, mediaPlayer.getEventHandler(), true);
                mediaPlayer.setRenderer(videoRenderer);
                mediaPlayer.prepare();
            } catch (IOException exception) {
                DebugLog.error(TAG, "Error preparing player for Modern Registration");
                success = false;
            }

            return success;
        }
    };

    /**
     * Listener for player size, error and state changes.
     */
    private ExoPlayerListener exoPlayerListener = new ExoPlayerListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, float aspectRatio) {
            // Passes the decoded video dimensions to the player so it can apply the center_crop
            // scaling chosen in setupVideoPlayer.
            mediaPlayer.setVideoSize((float) width, (float) height);
        }

        @Override
        public void onError(Exception exception) {
            DebugLog.error(TAG, "Error occurred in ExoPlayer");
        }

        @Override
        public void onStateChanged(boolean sequenceFinished, int playbackState) {
            // restart the video from the beginning
            if (playbackState == ExoPlayer.STATE_ENDED) {
                // setPlayWhenReady(true) was called in setupVideoPlayer, so seeking back to zero
                // after STATE_ENDED resumes playback and the background loops indefinitely.
                mediaPlayer.seekTo(0L);
            }
        }
    };

    /**
     * Callback for when we have the Terms of Service Html result.
     */
    private ApiCallback<String> tosCallback = new ApiCallback<String>() {
        @Override
        public void onSuccess(String result) {

            // The terms are passed as raw HTML under the "html" extra, while openWebPage passes a
            // "url" extra to the same WebViewPage.
            Intent i = new Intent(ModernLoginAndRegistrationPage.this, WebViewPage.class);
            i.putExtra("html", result);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(i);
        }

        @Override
        public void onFailure(ServiceException exception) {
            VictoriousHelper.logRequestError(exception);
        }
    };

    /**
     * Listens to clicks on the action button.  Depending on what screen we are on this click has
     * different actions
     */
    private OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The action is chosen by the type of fragment in the container. Each branch calls
            // that fragment's own submit method, which reports back through one of the callbacks
            // below. A fragment type not listed here makes the click do nothing. The list mirrors
            // getTitleForFragment, so a new screen type needs an entry in both.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof LandingScreenFragment) {
                showEmailLogin();
            } else if (fragment instanceof EmailPasswordFragment) {
                EmailPasswordFragment regFragment = (EmailPasswordFragment)fragment;
                regFragment.submitRegistration();
            } else if (fragment instanceof EnterNameFragment) {
                EnterNameFragment enterNameFragment = (EnterNameFragment)fragment;
                enterNameFragment.submitName();
            } else if (fragment instanceof ProfileAskFragment) {
                ProfileAskFragment profileAskFragment = (ProfileAskFragment)fragment;
                profileAskFragment.submitProfileImage();
            } else if (fragment instanceof EmailLoginFragment) {
                EmailLoginFragment loginFragment = (EmailLoginFragment)fragment;
                loginFragment.submitLogin();
            } else if (fragment instanceof ResetTokenFragment) {
                ResetTokenFragment resetTokFrag = (ResetTokenFragment)fragment;
                resetTokFrag.submitCode();
            } else if (fragment instanceof ChangePasswordFragment) {
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment)fragment;
                changePasswordFragment.submitNewPassword();
            } else if (fragment instanceof SuggestedUsersFragment) {
                SuggestedUsersFragment suggestedUsersFragment = (SuggestedUsersFragment)fragment;
                suggestedUsersFragment.finishStep();
            }
        }
    };

    final void showEmailLogin() {
        // Assumes the first configured login screen is the email-and-password login screen. Any
        // other type makes this cast throw ClassCastException.
        Screen.LoginAndRegistrationScreen.ModernLoginEmailAndPassword loginScreen =
                (Screen.LoginAndRegistrationScreen.ModernLoginEmailAndPassword) loginFlow.getLoginScreens().get(0);

        EmailLoginFragment emailLoginFragment = EmailLoginFragment.newInstance(loginScreen);
        replaceFragmentAnimated(emailLoginFragment, null, true, null);
    }

    private void applyLandingBackground() {
        Background landingBackground = loginFlow.getLandingScreen().getBackground();

        // Only a solid-color landing background tints the toolbar. Other background types, or
        // none, leave the toolbar as the layout defines it.
        if (landingBackground != null && landingBackground instanceof Background.SolidColorBackground) {
            Background.SolidColorBackground solidColorBackground = (Background.SolidColorBackground)landingBackground;
            toolbar.setBackgroundColor(solidColorBackground.getColor());
        }
    }

    private void loadVideoBackground() {
        Background background = loginFlow.getBackground();

        if (background instanceof Background.VideoBackground) {
            Background.VideoBackground videoBackground = (Background.VideoBackground)background;
            // The sequence id is the last path segment of the configured URL. For example, a URL
            // ending in /sequence/fetch/12345 requests sequence "12345". Non-video backgrounds
            // make no request at all.
            Uri uri = Uri.parse(videoBackground.getSequenceURL());
            String sequenceId = uri.getLastPathSegment();

            Requests.getSequence(sequenceCallback, sequenceId);
        }
    }

    final void setupVideoPlayer() {
        // Called only from sequenceCallback once the sequence is known. Each call creates a new
        // player and a new TextureView.
        mediaPlayer = new ExoVideoPlayer(this, null, true);
        mediaPlayer.setPlayerState(PlayerEvent.MEDIA_PLAYER_PLAYING);
        videoTextureView = new TextureView(getApplicationContext());
        ((ExoVideoPlayer)mediaPlayer).setScaleType("center_crop");
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.layout);
        // Inserting at child index 0 draws the video behind every other child of the root layout,
        // so the toolbar and fragments stay on top.
        mainLayout.addView(videoTextureView, 0);
        mediaPlayer.setTextureView(videoTextureView);
        mediaPlayer.setPlayWhenReady(true);
        // playerListener supplies the renderer when the player prepares. exoPlayerListener handles
        // resizing and looping.
        mediaPlayer.setVideoPlayerListener(this.playerListener);
        mediaPlayer.setTextureView(this.videoTextureView);
        mediaPlayer.addExoPlayerListener(this.exoPlayerListener);
    }

    private void releasePlayer() {
        // The null check allows this to be called when no video was ever set up, for example when
        // the background is not a video or the request failed. Clearing the field stops a second
        // call from releasing the player twice.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Sets up the toolbar for the landing screen.
     */
    final void updateToolbarForScreen() {
        // hasLogo is computed once in initFromInitData from the landing screen configuration.
        if (hasLogo) {
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }

        // When registration is forced, no navigation icon is shown. Otherwise a cancel icon
        // finishes the activity directly rather than popping a screen.
        if (loginFlow.isForceRegistration()) {
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationIcon(R.drawable.toolbar_cancel);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    final void showBackToolbar() {
        logoView.setVisibility(View.GONE);
        // The back arrow behaves like the system back key, so it pops whatever the back stack
        // holds.
        toolbar.setNavigationIcon(R.drawable.toolbar_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    final void finishRegistration() {
        // For forced registration, the home screen is started with FLAG_ACTIVITY_CLEAR_TOP, which
        // clears activities above an existing home instance. In both cases this activity then
        // finishes.
        if (loginFlow.isForceRegistration()) {
            VictoriousHelper.startScreenWithFlags(this, ScreenType.HOME, getIntent(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        finish();
    }

    private Fragment createFragmentForScreen(Screen screen) {
        // Maps the four configured registration screen types to their fragments. Any other screen
        // type yields null, which createRegistrationFragment returns unchanged.
        Fragment fragment = null;
        if (screen instanceof Screen.LoginAndRegistrationScreen.ModernRegisterEmailAndPasswordScreen) {
            Screen.LoginAndRegistrationScreen.ModernRegisterEmailAndPasswordScreen emailScreen = (Screen.LoginAndRegistrationScreen.ModernRegisterEmailAndPasswordScreen)screen;
            fragment = EmailPasswordFragment.newInstance(emailScreen);
        } else if (screen instanceof Screen.LoginAndRegistrationScreen.ModernEnterNameScreen) {
            Screen.LoginAndRegistrationScreen.ModernEnterNameScreen enterNameScreen = (Screen.LoginAndRegistrationScreen.ModernEnterNameScreen)screen;
            fragment = EnterNameFragment.newInstance(enterNameScreen);
        } else if (screen instanceof Screen.LoginAndRegistrationScreen.ModernProfilePictureScreen) {
            Screen.LoginAndRegistrationScreen.ModernProfilePictureScreen profilePictureScreen = (Screen.LoginAndRegistrationScreen.ModernProfilePictureScreen)screen;
            fragment = ProfileAskFragment.newInstance(profilePictureScreen);
        } else if (screen instanceof Screen.LoginAndRegistrationScreen.SuggestedUsersScreen) {
            Screen.LoginAndRegistrationScreen.SuggestedUsersScreen suggestedUsersScreen = (Screen.LoginAndRegistrationScreen.SuggestedUsersScreen)screen;
            fragment = SuggestedUsersFragment.newInstance(suggestedUsersScreen);
        }

        return fragment;
    }

    private Fragment createRegistrationFragment(final int screenIndex) {
        int nextIndex = screenIndex;

        // Bounds check on the registration list. With 3 screens, index 2 passes (3 < 3 is false),
        // and index 3 returns null because 3 < 4, which signals the end of registration.
        if (loginFlow.getRegistrationScreens().size() < nextIndex + 1) {
            // we've reached the end of registration
            return null;
        }

        List<Screen> screens = loginFlow.getRegistrationScreens();
        Screen screen = screens.get(screenIndex);

        Fragment fragment = createFragmentForScreen(screen);

        if (fragment != null) {
            // Stores this screen's position as "index", so advanceToNextRegistrationScreen can
            // read it back and ask for index + 1. The postfix increment stores the value before
            // incrementing, so the stored value is screenIndex itself. The fragment's newInstance
            // must already have set an arguments Bundle.
            fragment.getArguments().putInt("index", nextIndex++);
        }

        return fragment;
    }

    private void showResetTokenScreen(String resetToken) {
        // The configured reset-token screen must be the ModernResetTokenScreen type, or this cast
        // throws.
        Screen.LoginAndRegistrationScreen.ModernResetTokenScreen resetTokenScreen =
                (Screen.LoginAndRegistrationScreen.ModernResetTokenScreen)loginFlow.getResetTokenScreen();

        ResetTokenFragment resetTokenFragment = ResetTokenFragment.newInstance(resetTokenScreen, resetToken);
        replaceFragmentAnimated(resetTokenFragment, null, true, null);
    }

    private void showChangePasswordScreen(String userToken, String deviceToken) {
        Screen.LoginAndRegistrationScreen.ModernResetPasswordScreen changePasswordScreen =
                (Screen.LoginAndRegistrationScreen.ModernResetPasswordScreen)loginFlow.getChangePasswordScreen();

        // The user and device tokens arrive through onCodeSubmitted after the reset code is
        // accepted, and are passed on to the new-password screen.
        ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance(
                changePasswordScreen, userToken, deviceToken);
        replaceFragmentAnimated(changePasswordFragment, null, true, null);
    }

    /**
     * Figures out the title for the action button based on the current fragment.
     * @param fragment The fragment that we are determining action button text for.
     * @return Title appropriate for this fragment.
     */
    private String getTitleForFragment(final Fragment fragment) {
        // Landing shows the login label, registration steps and the reset-token step show next,
        // and the final screens (email login, change password, suggested users) show done. An
        // unknown fragment yields null, and TextView.setText(null) shows empty text.
        if (fragment instanceof LandingScreenFragment) {
            return Resource.getString(R.string.login);
        } else if (fragment instanceof EmailPasswordFragment) {
            return Resource.getString(R.string.modreg_action_next);
        } else if (fragment instanceof EnterNameFragment) {
            return Resource.getString(R.string.modreg_action_next);
        } else if (fragment instanceof ProfileAskFragment) {
            return Resource.getString(R.string.modreg_action_next);
        } else if (fragment instanceof EmailLoginFragment) {
            return Resource.getString(R.string.modreg_action_done);
        } else if (fragment instanceof ResetTokenFragment) {
            return Resource.getString(R.string.modreg_action_next);
        } else if (fragment instanceof ChangePasswordFragment) {
            return Resource.getString(R.string.modreg_action_done);
        } else if (fragment instanceof SuggestedUsersFragment) {
            return Resource.getString(R.string.modreg_action_done);
        }

        return null;
    }

    private void openWebPage(String privacyPageUrl) {
        // FLAG_ACTIVITY_NEW_TASK is set here just as for the terms page in tosCallback.
        Intent intent = new Intent(this, WebViewPage.class);
        intent.putExtra("url", privacyPageUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initFromInitData() {
        // The scaffold's login view must be the modern flow variant, or this cast throws. This
        // must run before any method that reads loginFlow, privacyUrl or hasLogo.
        loginFlow = (LoginAndRegistrationView.ModernLoginAndRegistrationFlow)model.getInitData().getScaffold().getLoginAndRegistrationView();
        privacyUrl =  model.getInitData().getPrivacyUrl();
        Screen.LoginAndRegistrationScreen.ModernLandingScreen landingScreen = (Screen.LoginAndRegistrationScreen.ModernLandingScreen)loginFlow.getLandingScreen();
        // The logo is considered present whenever the landing screen configuration has a non-null
        // logo.
        hasLogo =  landingScreen.getLogo() != null;
    }

    /**
     * Dialog that pops up to let user reset password.
     */
    private void showResetPasswordDialog() {

        // The dialog is built and wired only on first use. Later calls re-show the same instance
        // with its listeners, tint and any text already entered.
        if (resetPasswordDialog == null) {

            createResetPasswordDialog();

            resetPasswordDialog.show();

            // The views are looked up only after show(), because the AlertDialog sets up the
            // content view given to the builder when it is first shown.
            int textColor = getResources().getColor(R.color.modreg_default_textcolor);

            // emailField is assigned only here, so validateEmail and submitForgotPassword work
            // only after this dialog has been shown once. Both are reached only from controls
            // inside this dialog.
            emailField = (EditText)resetPasswordDialog.findViewById(R.id.email);
            emailField.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            emailField.setOnEditorActionListener(editorActionListener);

            // progressContainer is assigned here and shared with submitForgotPassword and
            // forgotPasswordCallback, which toggle its visibility.
            progressContainer = resetPasswordDialog.findViewById(R.id.progress_container);
            ProgressBar progress = (ProgressBar)progressContainer.findViewById(R.id.progress_bar);
            Drawable progDrawable = progress.getIndeterminateDrawable();
            progDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

            View dialogCancelButton = resetPasswordDialog.findViewById(R.id.cancel);
            dialogCancelButton.setOnClickListener(cancelClickListener);

            View resetButton = resetPasswordDialog.findViewById(R.id.reset);
            resetButton.setOnClickListener(resetClickListener);

        } else {

            resetPasswordDialog.show();
        }

        // The analytics event is logged on every opening of the dialog, not just the first.
        AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectResetPassword);
    }

    private void createResetPasswordDialog() {

        resetPasswordDialog = new AlertDialog.Builder(this)
                .setView(R.layout.reset_password)
                .create();
    }

    /**
     * Called when the user submits the email on the forgot password dialog.
     */
    final void submitForgotPassword() {

        // If validation fails, the field shows an error and no request is sent. Otherwise the
        // spinner stays visible until forgotPasswordCallback hides it.
        if (validateEmail()) {
            progressContainer.setVisibility(View.VISIBLE);
            String email = emailField.getText().toString();
            Requests.forgotPwd(forgotPasswordCallback, email);
        }
    }

    private boolean validateEmail() {
        boolean validated = true;
        // FormValidator returns null for an acceptable email. A non-null result carries the string
        // resource shown as the field error.
        ValidationError emailValidationError = FormValidator.validateEmail(emailField);
        if(emailValidationError != null){
            emailField.setError(getString(emailValidationError.messageResId));
            validated = false;
        }

        return validated;
    }

    private void signInWithFacebook() {
        // signInOption is set before login starts, so that modelListener treats the later LOGIN,
        // ACCOUNT_UPDATE or failure events as social sign-in events.
        signInOption = SignInOption.facebook;
        FacebookLoginHelper.logIn(this);
    }

    private void signInWithTwitter() {
        signInOption = SignInOption.twitter;
        // Twitter authorization is attempted only when the Twitter app is installed. Otherwise a
        // toast is shown. The tracking ping below is sent in both cases.
        if (AppToolkit.isPackageInstalled(this, Resource.getString(R.string.twitter_package))) {
            twitterAuthClient = new TwitterAuthClient();
            // The authorization result comes back through onActivityResult's TWITTER case, which
            // forwards it to this client.
            twitterAuthClient.authorize(this, new TwitterLoginCallback(this));
        } else {
            Toast.makeText(this, Resource.getString(R.string.msg_twitter_not_installed), Toast.LENGTH_LONG).show();
        }

        // Reports the register tap using the tracking data from init data and the current session
        // duration, with origin UNKNOWN and account type TWITTER.
        Requests.sendTrackingPingForLogin(Model.getInstance().getInitData().getTracking().getRegisterButtonTap(),
                BaseActivity.getSessionDuration(), TrackingRequest.Origin.UNKNOWN, TrackingRequest.AccountType.TWITTER);
    }

    /**
     * Moves to the next fragment in the registration flow, based on the index stored in the current
     * fragment's arguments.
     * @return True if we had an another fragment to switch to.
     */
    private boolean advanceToNextRegistrationScreen() {

        // The container must hold a fragment with arguments. Bundle.getInt returns 0 if "index" is
        // missing. For example, on the step stored at index 1, this requests index 2; past the
        // last step, it returns false without changing screens.
        int index = getFragmentManager().findFragmentById(R.id.fragment_container).getArguments().getInt("index");
        Fragment fragment = createRegistrationFragment(index + 1);
        if (fragment == null) {
            return false;
        }

        replaceFragmentAnimated(fragment, null, true, null);
        return true;
    }

    @Override
    public void onTermsClicked() {
        Requests.getTos(tosCallback);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_modern_registration);
        // Listens only for LOGIN and ACCOUNT_UPDATE. onDestroy removes the listener with the same
        // two events.
        model.addListener(modelListener, Event.LOGIN, Event.ACCOUNT_UPDATE);
        // initFromInitData must run before applyLandingBackground, loadVideoBackground and
        // updateToolbarForScreen, since all three read loginFlow or hasLogo.
        initFromInitData();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionText = (TextView) findViewById(R.id.action_text);
        logoView = (ImageView) findViewById(R.id.logo);

        // A single click listener serves every screen. It dispatches on the current fragment type.
        actionText.setOnClickListener(actionClickListener);

        applyLandingBackground();
        loadVideoBackground();
        updateToolbarForScreen();

        addFragment(LandingScreenFragment.newInstance(loginFlow.getLandingScreen()), null, false);

        // The listener is attached after the landing fragment is added. The landing toolbar is
        // therefore set up explicitly by updateToolbarForScreen above rather than by this
        // listener.
        getFragmentManager().addOnBackStackChangedListener(this.backStackListener);
    }

    @Override
    public void onSignInOptionSelected(SignInOption option) {
        switch (option) {
            case email:
                // Email sign-in starts registration at screen 0, which needs at least one
                // configured registration screen. Otherwise createRegistrationFragment returns
                // null.
                signInOption = SignInOption.email;
                replaceFragmentAnimated(createRegistrationFragment(0), null, true, null);
                break;
            case facebook:
                signInWithFacebook();
                break;
            case twitter:
                signInWithTwitter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCodeSubmitted(String userToken, String deviceToken) {
        showChangePasswordScreen(userToken, deviceToken);
    }

    @Override
    public void onLoginResult(boolean success) {
        // A successful login ends the flow. Otherwise the flow moves on to the next registration
        // screen after the current fragment's index.
        if (success) {
            finishRegistration();
        } else {
            advanceToNextRegistrationScreen();
        }
    }

    @Override
    public void onPrivacyPolicyClicked() {
        openWebPage(privacyUrl);
    }

    @Override
    public List<SignInOption> getSignInOptions() {
        return loginFlow.getSignInOptions();
    }

    @Override
    public void onLoginSucceeded() {
        finishRegistration();
    }

    @Override
    public void onForgotPasswordClicked() {

        showResetPasswordDialog();
    }

    @Override
    public void onNameSaved() {
        advanceToNextRegistrationScreen();
    }

    @Override
    public void onTakePictureClicked() {
        WorkspaceActivity.launchForResult(this, null, null, ScreenType.CAMERA.requestCode, MediaCreationMode.IMAGE_PROFILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The ScreenType is resolved from the request code. It selects both the forwarding rule
        // below and the branch of the switch.
        ScreenType request = ScreenType.fromCode(requestCode);
        // Proceeds only for Twitter, or when there is data and the result is not canceled
        // Twitter is always forwarded because its SDK must see canceled
        // results too.
        if (request == ScreenType.TWITTER || (data != null && resultCode != Activity.RESULT_CANCELED)) {
            // setting this once for all the scenarios.
            resultHandler.handleActivityResult(this, requestCode, resultCode, data);
        } else {
            return;
        }

        File cameraFile;

        switch (request) {
            case CAMERA:
                // Only RESULT_OK photos are used. If cropImageForActivity returns false, the
                // uncropped photo is decoded, saved to a temp file and previewed at once. If it
                // returns true, the preview is left to the CROP case below.
                if (resultCode == Activity.RESULT_OK) {
                    cameraFile = VictoriousHelper.getFileFromIntent(data);
                    File cropFile = VictoriousHelper.createTempPhotoFile();
                    if (!VictoriousHelper.cropImageForActivity(this, cameraFile, cropFile, Styles.CROP_SIZE, Styles.CROP_SIZE)) {
                        File imageFile = VictoriousHelper.saveBitmapToTempFile(Styles.decodeBitmap(cameraFile));
                        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
                        // The preview is applied only if the profile picture screen is still the
                        // current fragment. Otherwise the image is not shown anywhere.
                        if (fragment instanceof ProfileAskFragment) {
                            ProfileAskFragment askFragment = (ProfileAskFragment)fragment;
                            askFragment.showProfileImagePreview(imageFile);
                        }
                    }
                }
                break;

            case TWITTER:
                // Every Twitter result, cancellations included, reaches the client created in
                // signInWithTwitter, so its TwitterLoginCallback can complete or fail.
                twitterAuthClient.onActivityResult(requestCode, resultCode, data);
                break;

            case CROP:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The cropped image is read from the path of the returned URI. A missing
                        // URI skips the preview.
                        cameraFile = new File(uri.getPath());
                        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
                        if (fragment instanceof ProfileAskFragment) {
                            ProfileAskFragment askFragment = (ProfileAskFragment)fragment;
                            askFragment.showProfileImagePreview(cameraFile);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed so model events after destruction cannot finish this activity.
        // The destroyed flag makes a late sequence response skip player creation. The player is
        // released last.
        super.onDestroy();
        model.removeListener(modelListener, Event.LOGIN, Event.ACCOUNT_UPDATE);
        destroyed = true;
        releasePlayer();
    }

    @Override
    public void onProfileUpdated() {
        // Used for the profile picture step, which may be the last one. For example, with 3
        // registration screens and this step at index 2, createRegistrationFragment(3) returns
        // null and registration finishes.
        if (!advanceToNextRegistrationScreen()) {
            finishRegistration();
        }
    }

    @Override
    public void onPasswordReset() {
        // After the new password is accepted, the flow ends, going home first if registration was
        // forced.
        finishRegistration();
    }

    @Override
    public void onReady() {
        // The ready signal ends the flow through the same path as a successful login.
        finishRegistration();
    }
}
