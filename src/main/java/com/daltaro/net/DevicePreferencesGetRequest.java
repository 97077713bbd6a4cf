/*
 * Reads device preferences with a GET to the shared preferences path.
 */
package com.daltaro.net;

class DevicePreferencesGetRequest extends DevicePreferencesRequest {

	public DevicePreferencesGetRequest() {
		super();
		setRequestUri(URI);
	}
}
