/*
 * Reports the result of sending device preferences from Model.updatePreference. The model has
 * already changed its local copy before the request is sent, so success needs no work. Failure
 * logs the error and shows a long toast. It does not undo the local change or notify model
 * listeners, so the model can keep a value the server refused.
 */
package com.daltaro.model;

import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;

/** Receives callbacks from the server call to update device preferences. */
 class DevicePreferencesUpdateCallback implements ApiCallback<DevicePreferences> {
	 final Model model;
	 /* package */DevicePreferencesUpdateCallback(Model model) {
		 this.model = model;
	 }
	@Override
	public void onFailure(final ServiceException exception) {
		VictoriousHelper.logRequestError(exception);

		// Tell the user about the error during an update.
		Toast.makeText(AppToolkit.getInstance().getContext(), R.string.error_updating_preferences, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSuccess(final DevicePreferences preferences) {
		// Nothing to do here.
	}
}
