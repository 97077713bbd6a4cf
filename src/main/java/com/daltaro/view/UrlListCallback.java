/*
 * Callback that receives a list of URL strings in one call.
 */
package com.daltaro.view;

import java.util.List;

public interface UrlListCallback {
	void onUrls(List<String> urls);
}
