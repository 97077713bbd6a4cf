/*
 * Saves the device preferences fetched by Model.loadDevicePreferences straight into the model's
 * package-visible field, with no event fired. A failure is only logged, so getDevicePreferences
 * keeps its previous value, which is null until the first success.
 */
package com.daltaro.model;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;

/** Receives callbacks from the server call to get device preferences. */
 class DevicePreferencesCallback implements ApiCallback<DevicePreferences> {
	final Model model;
	/* package */DevicePreferencesCallback(Model model) {
		this.model = model;
	}

	@Override
	public void onFailure(final ServiceException exception) {
		VictoriousHelper.logRequestError(exception);
	}

	@Override
	public void onSuccess(final DevicePreferences preferences) {
		// Replaces the whole object; any local changes from updatePreference that were not yet on
		// the server are dropped.
		model.mDevicePreferences = preferences;
	}
}
