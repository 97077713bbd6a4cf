/*
 * Builds a login screen with option rows for email sign-up, Facebook and, when the server offers
 * it, Twitter. Below them sits a "login here" link, and above them a title with the owner's avatar
 * and name, all over a dimmed, blurred splash background. A social tap sets a started flag and
 * launches that provider's flow. If the server answers with DOES_N0T_EXIST, onModelFailure swaps
 * the started flag for an awaiting flag and registers with the provider's token. The next LOGIN or
 * ACCOUNT_UPDATE event then reaches onModelChanged, which opens the edit dialog. These flags carry
 * state across the asynchronous callbacks, so they must be set and cleared in exactly this order.
 */
package com.daltaro.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
import com.daltaro.activities.BaseActivity;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ErrorCode;
import com.daltaro.callback.ServiceException;
import com.daltaro.filters.DimBlurFilter;
import com.daltaro.imaging.DebugLog;
import com.daltaro.imaging.FacebookLoginHelper;
import com.daltaro.imaging.TwitterLoginCallback;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.Owner;
import com.daltaro.model.SignInOption;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest.AccountType;
import com.daltaro.net.TrackingRequest.Origin;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Login screen offering sign up by email, Facebook or Twitter.
 */
public class LoginOptionsFragment extends BaseLoginFragment {

    /**
     * Title text for the screen; stays null when the fragment has no arguments, and is then passed
     * as is to the title text.
     */
    private String registerMsg;
    /**
     * When set by the arguments, the reset password dialog opens once the content is built.
     */
    private boolean deeplinkPasswordReset = false;
    /**
     * Set when a Facebook sign-in starts, so that a DOES_N0T_EXIST failure afterwards is answered
     * by registering with the Facebook token.
     */
    private boolean facebookSignInStarted;
    /**
     * The Twitter counterpart of facebookSignInStarted. It is set only when the Twitter app is
     * installed and authorization actually starts.
     */
    private boolean twitterSignInStarted;
    /**
     * Set while a Facebook registration is in flight; the next LOGIN or ACCOUNT_UPDATE event then
     * opens the edit dialog instead of the default handling.
     */
    private boolean awaitingFacebookLogin;
    /**
     * The Twitter counterpart of awaitingFacebookLogin. onModelChanged checks it only after the
     * Facebook flag.
     */
    private boolean awaitingTwitterLogin;
    /**
     * A new client is made on every Twitter tap that starts authorization. onActivityResult
     * forwards Twitter results to the latest one.
     */
    private TwitterAuthClient twitterAuthClient;

    /**
     * Must run before the title text is created, since it fills registerMsg; without arguments
     * both fields keep their defaults.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing register_msg falls back to the default register message. The key is read
            // twice, once for the null test and once for the value.
            registerMsg = args.getString("register_msg") != null ? args.getString("register_msg")
                : Resource.getString(R.string.msg_register_default);
            // getBoolean yields false when the key is absent, so a bundle without it never opens
            // the reset dialog.
            deeplinkPasswordReset = args.getBoolean("deeplink_password_reset");
        }
    }
    
    /**
     * Builds one sign-in row: a 60dp icon cell on the left and a 52dp high label on the right,
     * both calling the same listener.
     */
    public ViewGroup createOptionRow(int textResId, int imageResId, int leftResId, int rightResId, OnClickListener listener) {
        // The icon gets the listener through newImage and the label gets the same one further
        // down, so a tap on either half of the row starts the same action.
        ImageView image = tools.newImage(imageResId, listener);
        image.setScaleType(ScaleType.CENTER_INSIDE);
        image.setPadding(0, Styles.spacingSmall, 0, Styles.spacingSmall);
        image.setBackgroundResource(leftResId);
        TextView text = tools.newText(textResId);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(rightResId);
        text.setOnClickListener(listener);
        text.setTypeface(Styles.buttonFont.getTypeface());
        tools.setTextSize(text, Styles.buttonFont.getFontSize());
        // The icon has a fixed width and the row's full height, while the label takes the
        // remaining width at a fixed height. With FILL gravity the row stretches both to line up.
        LinearLayout.LayoutParams iparam = Tools.linearParam(tools.px(60f), LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams tparam = Tools.linearParam(LayoutParams.MATCH_PARENT, tools.px(52f));
        LinearLayout row = new LinearLayout(activity);
        // Padding comes from the shared row styles, so every option row has the same insets.
        row.setPadding(Styles.rowPaddingHorizontal, Styles.rowPaddingTop, Styles.rowPaddingHorizontal, Styles.rowPaddingBottom);
        row.setGravity(Gravity.FILL);
        row.addView(image, iparam);
        row.addView(text, tparam);
        return row;
    }

    /**
     * Fills contentLayout and backgroundFrame, both inherited and presumably created by the base
     * class before this runs. The rows are built first but added to the button column only once
     * the link text exists.
     */
    @Override
    protected void initContent() {
        // Each row's listener only forwards the tap to the matching handler method further down,
        // keeping the click logic out of the layout code.
        ViewGroup signUpItem = createOptionRow(R.string.sign_up_with_email, R.drawable.email_icon,
            R.drawable.bg_register_lt, R.drawable.bg_register_rt, new android.view.View.OnClickListener() {
                public void onClick(final View v) {
                    onSignUpWithEmailClicked();
                }
            });
        ViewGroup fbItem = createOptionRow(R.string.connect_with_facebook, R.drawable.facebook_icon,
            R.drawable.bg_facebook_lt, R.drawable.bg_facebook_rt, new android.view.View.OnClickListener() {
                public void onClick(final View v) {
                    onFacebookClicked();
                }
            });
        ViewGroup twitterItem = createOptionRow(R.string.connect_with_twitter, R.drawable.twitter_icon,
            R.drawable.bg_twitter_lt, R.drawable.bg_twitter_rt, new android.view.View.OnClickListener() {
                public void onClick(final View v) {
                    onTwitterClicked();
                }
            });

        // already registered
        final String label = Resource.getString(R.string.login_here);
        // The label is found by searching the formatted string, so the span covers exactly the
        // "login here" part wherever the translation places it.
        String str = Resource.getString(R.string.already_registered_x, label);
        // For example, with "Already registered? Login here" and the label "Login here", indexOf
        // gives 20 and the span covers characters 20 to 30.
        int maxIndex = str.indexOf(label);
        final SpannableString ss = new SpannableString(str);
        // If a translation drops the label, indexOf returns -1 and setSpan throws.
        ss.setSpan(loginSpan, maxIndex, maxIndex + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The view is created with empty text and gets the spannable on the next line, so the
        // styled view keeps its spans.
        TextView messageText = Styles.createTextView("", Styles.linkTextStyle, Color.WHITE, tools);
        messageText.setText(ss);
        messageText.setPadding(0, Styles.spacingMedium, 0, Styles.spacingMedium);
        messageText.setGravity(Gravity.CENTER);
        // Without a link movement method the ClickableSpan would draw but never get clicks.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        // layout buttons and sign in
        LinearLayout.LayoutParams mparam = Tools.linearParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This second parameter object exists because only the link text gets a bottom margin; the
        // rows share mparam with no margins.
        LinearLayout.LayoutParams nparam = Tools.linearParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nparam.setMargins(0, 0, 0, Styles.spacingSmall);

        LinearLayout buttonLay = new LinearLayout(activity);
        buttonLay.setOrientation(LinearLayout.VERTICAL);
        // Bottom gravity packs the rows and the link against the bottom edge of the column.
        buttonLay.setGravity(Gravity.BOTTOM);

        // Email first, then Facebook, then the optional Twitter row and finally the link; the
        // addView order is the on-screen order.
        buttonLay.addView(signUpItem, mparam);
        buttonLay.addView(fbItem, mparam);
        
        // Twitter is offered only when the server lists it among the sign-in options; email and
        // Facebook always show.
        if (loginView.getSignInOptions().contains(SignInOption.twitter))
        	buttonLay.addView(twitterItem, mparam);
        
        buttonLay.addView(messageText, nparam);

        // cancel button, shown only when registration is not forced
        ImageView cancel = new ImageView(activity);
        // The cancel icon calls the inherited cancelLogin. It is added to contentLayout only
        // further down, after the forced-registration check.
        cancel.setImageResource(R.drawable.toolbar_cancel_shadow);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLogin();
            }
        });
        cancel.setPadding(Styles.spacingMedium, Styles.spacingMedium, Styles.spacingMedium, Styles.spacingMedium);
        
        // A full-size view in the overlay color. Added over the blurred splash, it tints the whole
        // background.
        ImageView white = tools.newImage(new ColorDrawable(Styles.overlayColor));
        // This gradient is later placed across the lower half of the background frame, behind the
        // buttons.
        ImageView bottomGradient = tools.newImage(R.drawable.bottom_gradient);
        ImageView icon = tools.newImage(R.drawable.quote);
        // Only left padding is set, so the quote icon is inset from the left edge of the title
        // area.
        icon.setPadding(Styles.spacingLarge, 0, 0, 0);

        // get data to display
        final ImageView iphoto;
        final TextView itextName;
        // Reads the arguments here because registerMsg is needed for the title just below.
        readArguments();
        // When the fragment has no arguments, registerMsg is still null here and goes to
        // createTextView as is.
        TextView text = Styles.createTextView(registerMsg, Styles.titleStyle, Color.WHITE, tools);
        text.setPadding(Styles.paddingHorizontal, Styles.spacingLarge, Styles.paddingHorizontal, Styles.spacingLarge);

        // Owner data from the model's init data decides whether the avatar and name appear.
        // Without an owner, both views stay null and are skipped when the title area is laid out.
        Owner owner = Model.getInstance().getInitData().getOwner();
        if (owner != null) {
            iphoto = tools.newImage();
            // The avatar is loaded at Styles.avatarSize, the same size the name's padding is
            // computed against below.
            Styles.loadImage(iphoto, owner.getProfileImage(), Styles.avatarSize);

            String name = owner.getName();
            Rect rect = new Rect();
            itextName = Styles.createTextView(name, Styles.nameStyle, Color.WHITE, tools);
            // The measured glyph height centres the name against the avatar: the top padding is
            // half the avatar size minus half the text height.
            itextName.getPaint().getTextBounds(name, 0, name.length(), rect);
            // For example, with an avatar size of 80 and a glyph height of 20, the top padding is
            // 40 - 10 = 30, which lines up the name's middle with the avatar's.
            itextName.setPadding(Styles.spacingSmall, Styles.avatarSize / 2 - (rect.bottom - rect.top) / 2, Styles.paddingHorizontal, 0);
        } else {
            iphoto = null;
            itextName = null;
        }

        RelativeLayout relLay = tools.stamp(new RelativeLayout(activity));
        relLay.setGravity(Gravity.CENTER);
        relLay.addView(icon, Tools.relativeParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The title sits below the quote icon, centred horizontally and spanning the full width.
        relLay.addView(text, Tools.relativeParam(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
            RelativeLayout.BELOW, icon, RelativeLayout.CENTER_HORIZONTAL, null));
        // Both views exist only when an owner is present; the photo is placed left of the name, so
        // the name has to be added first.
        if (itextName != null && iphoto != null) {
            // The name is pinned to the right edge below the title, and the photo then takes the
            // space to its left.
            relLay.addView(itextName, Tools.relativeRules(RelativeLayout.BELOW, text, RelativeLayout.ALIGN_PARENT_RIGHT, null));
			relLay.addView(iphoto, Tools.relativeRules(RelativeLayout.BELOW, text, RelativeLayout.LEFT_OF, itextName));
		}

        // contentLayout fills the parent and is centred. The cancel button, title area and button
        // column are stacked in it in that order.
        contentLayout.setLayoutParams(Tools.frameParam(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // With forced registration there is no cancel button; leaving is handled in onCancel by
        // finishing the activity.
        if (!loginView.isForceRegistration())
            contentLayout.addView(cancel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 with zero height lets the title area take all space the buttons leave.
        contentLayout.addView(relLay, Tools.linearParam(LayoutParams.MATCH_PARENT, 0, 1f));
        // The button column takes only its own height, and the weighted title area above gets the
        // rest.
        contentLayout.addView(buttonLay, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Bitmap splashImage = Resource.getBitmap(R.drawable.splash);
        DimBlurFilter bBlur = new DimBlurFilter("");
        // The splash image is dimmed and blurred before it becomes the background.
        splashImage = bBlur.filter(splashImage, null);

        Resources res = getResources();
        // The bitmap is wrapped with this fragment's resources, so BitmapDrawable scales it for
        // the screen density.
        backgroundFrame.setBackground(new BitmapDrawable(res, splashImage));
        // The overlay goes in before the gradient, so it draws beneath it; each later view in a
        // FrameLayout draws over the earlier ones.
        backgroundFrame.addView(white);
        // The gradient's height is half of tools.height(), so with a height of 1920 it covers the
        // bottom 960 pixels.
        backgroundFrame.addView(bottomGradient, Tools.frameParam(LayoutParams.MATCH_PARENT, tools.height() / 2,
            Gravity.BOTTOM));

        // Logged on every build of the content, so a rebuilt screen logs LoginDidShow again.
        VictoriousHelper.createTrackingEvent().addPageParam(AnalyticsParam.CurrentSection)
            .logEventWithParams(AnalyticsEvent.LoginDidShow);

        // Runs last so the dialog opens over a fully built screen.
        if (deeplinkPasswordReset) {
            showResetPasswordDialog();
        }
    }

    /**
     * Opens the email login dialog unless one with the same tag is already added, so repeated taps
     * do not stack dialogs.
     */
    private ClickableSpan loginSpan = new ClickableSpan() {

        @Override
        public void onClick(View widget) {
            // The lookup uses the tag shared through VictoriousHelper.loginFragmentClassName, so
            // any fragment shown under that tag blocks a second dialog.
            FragmentManager fm = getFragmentManager();
            Fragment fragment = fm.findFragmentByTag(VictoriousHelper.loginFragmentClassName);
            if (fragment == null || ! fragment.isAdded()) {
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.show(fm, VictoriousHelper.loginFragmentClassName);
            } else {
                DebugLog.debug("Victorious", "Login fragment already added");
            }

            // The analytics event is logged on every tap, even when no new dialog was shown.
            AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectLoginWithEmail);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Styles.linkColor);
            ds.setUnderlineText(true);
        }
    };

    /**
     * Shows the sign-up dialog only once per tag, then logs the tap and sends a register-button
     * tracking ping.
     */
    public void onSignUpWithEmailClicked() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(VictoriousHelper.signUpFragmentClassName);
        if (fragment == null || !fragment.isAdded()) {
            SignUpFragment signUpFragment = new SignUpFragment();
            signUpFragment.show(fm, VictoriousHelper.signUpFragmentClassName);
        } else {
            DebugLog.debug("Victorious", "Login fragment already added");
        }

        AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectSignupWithEmail);
        // The ping sends the register-button-tap tracking value from init data, the session
        // duration, an unknown origin and the email account type.
        Requests.sendTrackingPingForLogin(Model.getInstance().getInitData().getTracking().getRegisterButtonTap(),
            BaseActivity.getSessionDuration(), Origin.UNKNOWN, AccountType.EMAIL);
    }

    /**
     * The started flag is set before the login begins, so a DOES_N0T_EXIST failure that arrives
     * later finds it set. The event and ping go out at once, before any result is known.
     */
    public void onFacebookClicked() {
        facebookSignInStarted = true;
        FacebookLoginHelper.logIn(getActivity());
        AnalyticsTracker.logEvent(AnalyticsEvent.LoginWithFacebookSelected);
        Requests.sendTrackingPingForLogin(Model.getInstance().getInitData().getTracking().getRegisterButtonTap(),
            BaseActivity.getSessionDuration(), Origin.UNKNOWN, AccountType.FACEBOOK);
    }

    /**
     * Sign-in starts only if the Twitter app is installed; otherwise a toast is shown. The
     * tracking ping is sent either way.
     */
    public void onTwitterClicked() {
        // The package name to check comes from a string resource, so the test looks for whichever
        // app that resource names.
        if (AppToolkit.isPackageInstalled(activity, Resource.getString(R.string.twitter_package))) {
            twitterSignInStarted = true;
            twitterAuthClient = new TwitterAuthClient();
            // The result arrives through onActivityResult, which hands it to this client.
            twitterAuthClient.authorize(activity, new TwitterLoginCallback(activity));
        } else {
            Toast.makeText(activity, Resource.getString(R.string.msg_twitter_not_installed), Toast.LENGTH_LONG).show();
        }
        // Unlike the Facebook handler, this one logs no analytics event; it only sends the
        // tracking ping with the Twitter account type.
        Requests.sendTrackingPingForLogin(Model.getInstance().getInitData().getTracking().getRegisterButtonTap(),
            BaseActivity.getSessionDuration(), Origin.UNKNOWN, AccountType.TWITTER);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The base class sees every result first, whatever its request code.
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only Twitter results go to the auth client; it is null unless onTwitterClicked started a
    	// sign-in.
    	if(requestCode == ScreenType.TWITTER.requestCode){
    		twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    	}
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // When registration is forced, cancelling closes the whole activity instead of only the
        // dialog.
        if (loginView.isForceRegistration()) {
            // This finishes the host activity itself, so the user leaves the login flow entirely.
            getActivity().finish();
        } else {
            super.onCancel(dialog);
        }
    }

    @Override
    public void onModelChanged(Model model, Event event, Object data) {
        // Only LOGIN and ACCOUNT_UPDATE are handled. Any other event is dropped without reaching
        // the parent.
        if (event == Event.LOGIN || event == Event.ACCOUNT_UPDATE) {
            // The user is read from stored preferences when the event arrives, before either
            // branch, so the edit dialog gets the profile as saved at that moment.
            User user = AppToolkit.getInstance().getPreferences().getUser();
            // Each awaiting flag is cleared after its first login event, so the edit dialog opens
            // at most once per registration.
            if (awaitingFacebookLogin) {
                // Facebook is checked first; if both awaiting flags were somehow set, the Twitter
                // one would wait for the next event.
                showEditDialog(user);
                awaitingFacebookLogin = false;
            } else if (awaitingTwitterLogin) {
                showEditDialog(user);
                awaitingTwitterLogin = false;
            } else {
                super.onModelChanged(model, event, data);
            }
        }
    }

    @Override
    public void onModelFailure(Model model, Event event, Throwable value) {
        // A DOES_N0T_EXIST error after a social sign-in means the account is new, so registration
        // starts instead of reporting the error. Other ServiceException errors go to the parent;
        // anything else is only logged.
        if (value instanceof ServiceException) {
            if (((ServiceException) value).getError() == ErrorCode.DOES_N0T_EXIST) {
                // Preferences are read up front, but only the Twitter branch uses them.
                UserPreferences prefs = AppToolkit.getInstance().getPreferences();
                // A DOES_N0T_EXIST answer with neither started flag set falls through both
                // branches and is only logged below.
                if (facebookSignInStarted) {
                    facebookSignInStarted = false;
                    awaitingFacebookLogin = true;
                    // The started flag is swapped for the awaiting flag, so the following login
                    // event opens the profile editor.
                    Model.getInstance().registerFacebook(AccessToken.getCurrentAccessToken().getToken());
                } else if (twitterSignInStarted) {
                    twitterSignInStarted = false;
                    awaitingTwitterLogin = true;
                    // Without a stored Twitter login nothing is registered, yet
                    // awaitingTwitterLogin stays set.
                    if (prefs.hasTwitterLogin()) {
                        // Registration uses the stored Twitter token, secret token and user id as
                        // saved in preferences.
                        Model.getInstance().registerTwitter(prefs.getTwitterToken(), prefs.getSecretToken(),
                            prefs.getTwitterUserId());
                    }
                }
            } else {
                super.onModelFailure(model, event, value);
            }
        }
        // Every failure is logged here, including those that started a registration and those the
        // parent already handled.
        VictoriousHelper.logRequestError(value);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Account updates are heard only while the fragment is resumed; onResume adds the listener
        // again.
        Model.getInstance().removeListener(this, Event.ACCOUNT_UPDATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-subscribes to ACCOUNT_UPDATE on every resume, matching the removal in onPause.
        Model.getInstance().addListener(this, Event.ACCOUNT_UPDATE);
    }

}
