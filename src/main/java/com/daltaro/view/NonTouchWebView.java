/*
 * A WebView that refuses every touch by returning false from onTouchEvent, which leaves the
 * gesture to the views behind it.
 */
package com.daltaro.view;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

class NonTouchWebView extends WebView {

	final WebPreviewView owner;

	public NonTouchWebView(WebPreviewView o, Context context) {
		super(context);
		owner = o;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
