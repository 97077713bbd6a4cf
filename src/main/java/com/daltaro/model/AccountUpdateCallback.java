/*
 * Handles the result of an account update sent by Model.updateAccount. A failure goes to
 * ACCOUNT_UPDATE listeners and is then logged and tracked. A success saves the returned account in
 * the user preferences and makes it the model's current login. The token is copied from the model
 * onto the new account before it replaces the old login, so a logged-in session keeps its token
 * through the swap.
 */
package com.daltaro.model;

import android.net.Uri;

import com.daltaro.AppToolkit;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.AvatarUtils;
import com.evlalio.util.Utils;

/** Receives callbacks from the server call to update an account. */
class AccountUpdateCallback implements ApiCallback<UserLogin> {
	/**
	 * Owning model, used to read the current token, replace the login and dispatch events.
	 */
	final Model model;
	AccountUpdateCallback(Model model) {
		this.model = model;
	}
	@Override
	public void onFailure(final ServiceException exception) {
		// Notify the listeners of the error during an update.
		model.notifyError(Model.Event.ACCOUNT_UPDATE, exception);

		// Logging and analytics run after the listeners have been told, so a listener that throws
		// stops them from running.
		VictoriousHelper.logRequestError(exception);
		AnalyticsTracker.logEvent(AnalyticsEvent.EditProfileValidationDidFail);
	}

	@Override
	public void onSuccess(final UserLogin userAccount) {
		// Update internal preferences with the new user account data.
		final UserPreferences preferences = AppToolkit.getInstance().getPreferences();
	
		// Use the stored avatar as the profile image, if there is one.
		final Uri avatarUri = AvatarUtils.getAvatarUri();
		// The avatar override is applied before setUser, so the persisted user and the model's
		// login both carry the local avatar URI rather than the server's image.
		if (avatarUri != null) {
			userAccount.setProfileImage(avatarUri.toString());
		}

		// Set the user data in the preferences and model.
		preferences.setUser(userAccount);

		// If the update included a password, store it.
		if (!Utils.isEmpty(userAccount.getPassword())) {
			// An update that returns no password leaves the stored password as it was, because
			// setPassword is not called in that case.
			preferences.setPassword(userAccount.getPassword());
		}

		// Notify the listeners of the successful account update.
		userAccount.setToken(model.getUserToken());
		// setUserLogin already fires a USER event, so listeners get USER first and ACCOUNT_UPDATE
		// second, both with the same account object.
		model.setUserLogin(userAccount);
		
		model.notifyChange(Model.Event.ACCOUNT_UPDATE, userAccount);

		AnalyticsTracker.logEvent(AnalyticsEvent.ProfileDidUpdated);
	}
}
