/*
 * Associates each backend environment constant with one fixed base URL string, returned unchanged
 * by getEndpoint; DEV and QA use plain http while STAGING and PROD use https.
 */
package com.daltaro.net;

/**
 * Enum representing various endpoints to the backend.
 *
 */
public enum BackendEndpoint {
	DEV("http://dev.appserver.example"),
	QA("http://qa.appserver.example"),
	STAGING("https://staging.appserver.example"),
	PROD("https://api.appserver.example");

	private final String mEndpoint;

	BackendEndpoint(String endpoint) {
		mEndpoint = endpoint;
	}

	public String getEndpoint() { return mEndpoint; }
}
