/*
 * Handles the startup data asked for by Model.loadInit. On success it stores the data in the
 * model, sorts the vote types in place and notifies INIT listeners. It then starts GCM
 * registration, runs either the first-install work or the inventory check, and caches icons. The
 * model's mSentInstallPing flag makes the install ping and the purchase restore run at most once
 * per model instance, even if init is loaded again.
 */
package com.daltaro.model;

import com.daltaro.AppToolkit;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.NotificationHelper;
import com.daltaro.net.Requests;

import java.util.Collections;
import java.util.List;

/** Receives callbacks from the server call to get initialization data. */
 class InitCallback implements ApiCallback<InitData> {
	final Model model;

	/* package */ InitCallback(Model model) {
		this.model = model;
	}

	@Override
	public void onFailure(final ServiceException exception) {
		// Only INIT listeners and catch-all listeners are told; no state is changed, so
		// getInitData keeps any earlier data.
		model.notifyError(Model.Event.INIT, exception);
		VictoriousHelper.logRequestError(exception);
	}

	@Override
	public void onSuccess(final InitData initData) {
		// Store the initialization data in the model
		model.mInitData = initData;

		// Sort the vote types when they are received.
		Collections.sort(model.mInitData.getVoteTypes());

		model.notifyChange(Model.Event.INIT, initData);
		
		NotificationHelper.startGcmRegistration();

		// If we haven't sent the install ping and this is the first install, send the ping to the server.
		if ((!model.mSentInstallPing) && (AppToolkit.getInstance().getPreferences().isNewInstall())) {
			// The flag is set before the ping is sent, so a failing ping still counts as sent for
			// this model instance.
			model.mSentInstallPing = true;
			List<String> installPingUrl = model.mInitData.getTracking().getInstall();
			Requests.sendTrackingPing(installPingUrl);

			AnalyticsTracker.logEvent(AnalyticsEvent.ApplicationFirstInstall);

			// Request purchased items from Google Play
			new RequestPurchasedItems(model);
		} else {
			// Check the vote types against Google Play
			model.checkRemoteInventory();
		}

		// Icon caching starts after listeners have been notified, so screens can draw before the
		// images are in the cache.
		model.cacheMenuIcons();
		model.cacheVoteIcons(initData);

		AnalyticsTracker.logEvent(AnalyticsEvent.ApplicationDidLaunch);
	}
}
