/*
 * Saves device preferences with a POST to the shared preferences path; the form body comes from
 * the model's toFormParams.
 */
package com.daltaro.net;

import com.daltaro.model.DevicePreferences;
import com.evlalio.net.RequestMethod;

class DevicePreferencesPostRequest extends DevicePreferencesRequest {

	private DevicePreferences mDevicePreferences;

	public DevicePreferencesPostRequest(DevicePreferences devicePreferences) {
		super();
		setRequestUri(URI);
		setRequestMethod(RequestMethod.POST);
		mDevicePreferences = devicePreferences;
	}

	@Override
	protected String getParamString() {
		return mDevicePreferences.toFormParams();
	}
}
