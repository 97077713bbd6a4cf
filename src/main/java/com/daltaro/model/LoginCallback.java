/*
 * Handles the result of every email, Facebook and Twitter login or sign-up request, and of
 * password resets. The account type and registering flag chosen by the Model method that started
 * the request decide which analytics event is logged and whether a failure falls back to the
 * stored token. A success persists credentials, installs the login in the model, and then starts
 * loading device preferences.
 */
package com.daltaro.model;

import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.daltaro.AppToolkit;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.BaseActivity;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.fragments.ShareTarget;
import com.daltaro.imaging.AvatarUtils;
import com.daltaro.imaging.DebugLog;
import com.daltaro.net.Requests;

/** Receives callbacks from the server call to login or create a user account. */
class LoginCallback implements ApiCallback<UserLogin> {

	/**
	 * True for sign-up requests; it chooses the signup events and the registration-end tracking
	 * ping over the login events.
	 */
	private boolean mIsRegistering;
	/**
	 * Login method used for the request; it is also saved in the preferences on success.
	 */
	private ShareTarget mAccountType;
	final Model model;
	public LoginCallback(Model model, final ShareTarget accountType, final boolean isRegistering) {
		this.model = model;
		mAccountType = accountType;
		mIsRegistering = isRegistering;
	}

	@Override
	public void onFailure(final ServiceException exception) {
		// Notify the interested party of the login failure
		model.notifyError(Model.Event.LOGIN, exception);

		VictoriousHelper.logRequestError(exception);

		// Analytics
		AnalyticsEvent event = null;

		// Facebook and Twitter failures try loginFallback, which can fire USER and LOGIN change
		// events right after the LOGIN error above; email failures only log.
		switch (mAccountType) {
			case FACEBOOK:
				event = AnalyticsEvent.LoginWithFacebookDidFail;
				model.loginFallback();
				break;
			case TWITTER:
                event = AnalyticsEvent.LoginWithTwitterDidFailUnknown;
                model.loginFallback();
				break;
			case DEFAULT:
				event = AnalyticsEvent.LoginWithEmailDidFail;
				break;
			default:
				DebugLog.error("Acme:Model", "Unknown login method");
		}
		// Only the three known account types produce a tracked event; the exception's text is
		// attached as the error message.
		if (event != null) {
			VictoriousHelper.createTrackingEvent().addParam(AnalyticsParam.ErrorMessage, exception.toString()).logEventWithParams(event);
		}
	}

	@Override
	public void onSuccess(final UserLogin userAccount) {
		// Initialize the user preferences.
		final UserPreferences preferences = AppToolkit.getInstance().getPreferences();

		// Use the stored avatar as the profile image, if there is one.
		final Uri avatarUri = AvatarUtils.getAvatarUri();
		if (avatarUri != null) {
			userAccount.setProfileImage(avatarUri.toString());
		}

		preferences.setUser(userAccount);
		preferences.setAccountType(mAccountType);
		// Unlike an account update, the password is written even when the response has none,
		// replacing any stored value.
		preferences.setPassword(userAccount.getPassword());
		preferences.setToken(userAccount.getToken());
		// Auto-login is turned on here and only turned off by Model.logout.
		preferences.setAutoLogin(true);

		// Update the model
		model.setUserLogin(userAccount);
		// setUserLogin has already fired USER, so listeners get USER and then LOGIN for the same
		// account.
		model.notifyChange(Model.Event.LOGIN, userAccount);

		// Identify the user to Flurry.
		FlurryAgent.setUserId(userAccount.getId());

		// Notify Analytics
		AnalyticsEvent event = null;
		if (mIsRegistering) {
			switch (mAccountType) {
				case FACEBOOK:
					event = AnalyticsEvent.SignupWithFacebookDidSucceed;
					break;
				case TWITTER:
					event = AnalyticsEvent.SignupWithTwitterDidSucceed;
					break;
				case DEFAULT:
					event = AnalyticsEvent.SignupWithEmailDidSucceed;
					break;
				default:
					DebugLog.error("Acme:Model", "Unknown registration method");
			}

			// Ping the server that the user has completed registration and return how long it took
			Requests.sendTrackingPingWithSessionTime(model.getInitData().getTracking().getRegistrationEnd(), BaseActivity.getSessionDuration());
		} else {
			switch (mAccountType) {
				case FACEBOOK:
					event = AnalyticsEvent.LoginWithFacebookDidSucceed;
					break;
				case TWITTER:
					event = AnalyticsEvent.LoginWithTwitterDidSucceed;
					break;
				case DEFAULT:
					event = AnalyticsEvent.LoginWithEmailDidSucceed;
					break;
				default:
					DebugLog.error("Acme:Model", "Unknown login method");
			}
		}

		if (event != null) {
			AnalyticsTracker.logEvent(event);
		}

		// Device preferences are requested only after a login succeeds; DevicePreferencesCallback
		// stores the result in the model.
		model.loadDevicePreferences();
	}
}
