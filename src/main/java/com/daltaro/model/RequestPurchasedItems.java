/*
 * Restores earlier in-app purchases from Google Play. The constructor binds to the Play billing
 * service. When the service connects, one query returns the purchased SKUs, which replace the
 * stored purchase set. The restore is then logged with its count and the model's inventory check
 * runs. The service is unbound after that single query, so each instance makes one query.
 */
package com.daltaro.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.a.b.a.IInAppBillingService;
import com.daltaro.AppToolkit;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.imaging.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Query Google Play for previous purchases, store the list and alert other relevant
 * systems that purchases have been restored.
 */
class RequestPurchasedItems implements ServiceConnection {

	final Model model;

	public RequestPurchasedItems(Model model) {
		this.model = model;
		final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, as bindService requires on current
		// Android versions.
		serviceIntent.setPackage("com.android.vending");
		AppToolkit.getInstance().getContext().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Called when the billing service is bound. Queries Google Play for
	 * the restored purchases.
	 */
	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		final IInAppBillingService mService = IInAppBillingService.Stub.asInterface(service);
		try {
			// Uses billing API version 3 and the "inapp" item type with a null continuation token;
			// any further result pages are not requested.
			final Bundle ownedItems = mService.getPurchases(3, AppToolkit.getInstance().getContext().getPackageName(), "inapp", null);
			final int response = ownedItems.getInt("RESPONSE_CODE");

			// Any nonzero response code leaves the stored purchases unchanged and skips the
			// inventory check.
			if (response == 0) {
				final ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

				final Set<String> purchases = new HashSet<>();
				// The set removes duplicate SKUs and then replaces the stored purchases as a
				// whole.
				purchases.addAll(ownedSkus);

				// Store the list of purchases in the preferences
				AppToolkit.getInstance().getPreferences().setPurchases(purchases);

				VictoriousHelper.createTrackingEvent().addParam(AnalyticsParam.Count, "" + purchases.size()).logEventWithParams(AnalyticsEvent.UserDidRestorePurchases);

				// The inventory check now reads the restored purchases, so products already bought
				// are not queried.
				model.checkRemoteInventory();
			}
		} catch (final RemoteException e) {
			DebugLog.debug("Acme:Model", "Failure to retrieve PEBs", e);
		} finally {
			// Unbinding in finally releases the connection whether the query succeeds, fails its
			// response check or throws RemoteException.
			AppToolkit.getInstance().getContext().unbindService(this);
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName arg0) {
		// Nothing to do.
	}
}
