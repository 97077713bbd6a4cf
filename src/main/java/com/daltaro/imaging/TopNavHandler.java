/*
 * Runs expandSearch for message 1 and collapseSearch for message 2, and ignores other codes. The
 * controller is held weakly so that queued messages don't keep it reachable; if it has been
 * collected, the message is only logged.
 */
package com.daltaro.imaging;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class TopNavHandler extends Handler {
	WeakReference<TopNavController> navRef;

	TopNavHandler(TopNavController nav) {
		navRef = new WeakReference<TopNavController>(nav);
	}

	@Override
	public void handleMessage(Message msg) {
		final TopNavController topNav = navRef.get();
		if (topNav == null) {
			DebugLog.debug(TopNavController.TAG, "Null TopNavHomeActivity when invoking handleMessage in UISetupHandler.");
			return;
		}

		switch (msg.what) {
			case 1: topNav.expandSearch();
				break;
			case 2: topNav.collapseSearch();
				break;
		}
	}

}
