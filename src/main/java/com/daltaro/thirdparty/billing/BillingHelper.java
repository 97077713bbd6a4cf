/*
 * Wraps the billing service behind steps that must run in order: startSetup binds and checks
 * support, and only then may queryInventoryAsync or launchPurchaseFlow run, one at a time, guarded
 * by the async flag. A purchase ends when the activity's result reaches handleActivityResult,
 * which clears the pending listener, checks the returned data and signature with verifyPurchase,
 * and reports one BillingResult. dispose unbinds and makes late connection and query callbacks
 * no-ops.
 */
package com.daltaro.thirdparty.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.a.b.a.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API version 3) over the Play Store's billing service: setup, product query and
 * purchase flow. A purchase only counts when its data carries a valid signature by the app's
 * public key (base64, X.509).
 */
public class BillingHelper {

    /**
     * The non-negative codes share the service's numbering, so a service response code can be
     * handed to listeners as is; the negative codes mark failures found inside this helper.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int ERROR_REMOTE_EXCEPTION = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION_FAILED = -1003;
    static final int ERROR_SEND_INTENT_FAILED = -1004;
    static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int ERROR_MISSING_PURCHASE_DATA = -1008;

    /**
     * Passed on every service call together with the in-app item type.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    private final String publicKey;

    /**
     * Set by the connection callback; onServiceDisconnected and dispose set it back to null.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only after the service has connected and confirmed in-app support; checkSetupDone
     * requires it before every operation.
     */
    private boolean setupDone;
    /**
     * Once set it is never cleared, so a connection that arrives after dispose is ignored and a
     * finished inventory query does not call back.
     */
    private boolean disposed;

    /**
     * Set by flagStartAsync and cleared by resetAsyncFlag; for a purchase it stays set until the
     * activity result arrives.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";

    /**
     * Remembered between launchPurchaseFlow and handleActivityResult; a null listener means no
     * purchase is waiting for a result.
     */
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // The application context is kept, so the service binding does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /**
     * Binds the billing service and checks that it supports in-app products; the listener is told
     * the outcome.
     */
    public void startSetup(final BillingSetupListener listener) {
        // A second call after a successful setup throws; a failed setup leaves setupDone false.
        if (setupDone) {
            throw new IllegalStateException("Billing helper is already set up.");
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) {
                    return;
                }
                // Runs on the main thread, where support is checked with a synchronous remote
                // call.
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new BillingResult(ERROR_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // A non-OK answer is passed on under its own code and setupDone stays false, so
                // later operations throw.
                if (response != RESULT_OK) {
                    listener.onIabSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                    return;
                }
                setupDone = true;
                listener.onIabSetupFinished(new BillingResult(RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the reference is dropped; the binding itself stays in place.
                service = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding by action alone is refused on current Android, so the package is set explicitly.
        serviceIntent.setPackage("com.android.vending");
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not unbind a connection that was never bound.
            serviceConnection = null;
            listener.onIabSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds the billing service; the helper is of no further use. */
    public void dispose() {
        setupDone = false;
        disposed = true;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        // With no pending listener, a later handleActivityResult returns false.
        purchaseListener = null;
    }

    /** Ends the running asynchronous operation, so that another may start. */
    public void resetAsyncFlag() {
        // Called from the query's worker thread as well as from the caller's thread.
        asyncInProgress = false;
        asyncOperation = "";
    }

    /**
     * Queries the billing service on a worker thread for the details of the given products; the
     * listener is told on the calling thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
            final InventoryListener listener) {
        // The setup check and the async flag run on the caller's thread, so misuse throws at once
        // rather than on the worker.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Bound to the calling thread's Looper, which is where the listener runs; calling from a
        // thread without a Looper throws.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With querySkuDetails false the service is not called, and the listener gets an
                // empty inventory with success.
                BillingResult result = new BillingResult(RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = new Inventory();
                try {
                    if (querySkuDetails) {
                        result = querySkuDetails(skus, inventory);
                    }
                } catch (RemoteException e) {
                    result = new BillingResult(ERROR_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new BillingResult(ERROR_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // Cleared before the callback is posted, so the listener may start another
                // operation from inside its callback.
                resetAsyncFlag();

                final BillingResult finalResult = result;
                // On any failure the listener gets a null inventory, never a partly filled one.
                final Inventory finalInventory = result.isSuccess() ? inventory : null;
                // Checked once here; a dispose after this point still lets the posted callback
                // run.
                if (!disposed) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Asks the billing service for the buy screen of the product and opens it; the result comes
     * back through handleActivityResult with the given request code.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
            String extraData) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            // Bundle.getInt returns 0 for a missing key, which equals RESULT_OK.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != RESULT_OK) {
                // On failure the flag is reset and the listener told at once; nothing then waits
                // for an activity result.
                resetAsyncFlag();
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the activity starts, so the result can be matched by its request code.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The result returns to the activity's onActivityResult, which must pass it to
            // handleActivityResult; the empty Intent and zero flags add nothing to the sender's
            // own intent.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            resetAsyncFlag();
            listener.onPurchaseFinished(new BillingResult(ERROR_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            resetAsyncFlag();
            listener.onPurchaseFinished(new BillingResult(ERROR_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the buy screen opened by launchPurchaseFlow. Returns false when the
     * request code is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for other request codes so the activity can handle them, and also when no
        // purchase is pending, as after dispose.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // Cleared first, so one purchase is reported only once even if a result is delivered
        // again.
        purchaseListener = null;
        resetAsyncFlag();

        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra is read as OK, leaving resultCode and the returned data to
        // decide.
        int response = data.getIntExtra("RESPONSE_CODE", RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Activity OK plus service OK needs both strings and a valid signature; activity OK with
        // another code passes that code on; RESULT_CANCELED becomes user canceled; any other
        // result code is unknown.
        if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new BillingResult(ERROR_MISSING_PURCHASE_DATA,
                        "IAB returned null purchaseData or dataSignature"), null);
            } else if (!verifyPurchase(publicKey, purchaseData, signature)) {
                listener.onPurchaseFinished(new BillingResult(ERROR_VERIFICATION_FAILED,
                        "Signature verification failed."), null);
            } else {
                // The Purchase is built from the same string whose signature was just verified.
                listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), new Purchase(purchaseData));
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(ERROR_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    private BillingResult querySkuDetails(List<String> skus, Inventory inventory)
            throws RemoteException, JSONException {
        // Null or empty skus return success without a remote call, leaving the inventory empty.
        if (skus == null || skus.isEmpty()) {
            return new BillingResult(RESULT_OK, "No SKUs to query.");
        }
        Bundle query = new Bundle();
        // Copied into an ArrayList because putStringArrayList takes that type.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt("RESPONSE_CODE");
        if (response != RESULT_OK) {
            return new BillingResult(response, "Error refreshing inventory (querying prices of items).");
        }
        ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
        // A success bundle without the list is treated as a malformed response.
        if (detailsList == null) {
            return new BillingResult(ERROR_BAD_RESPONSE, "getSkuDetails() returned a bundle with no DETAILS_LIST.");
        }
        for (String json : detailsList) {
            // A JSONException from any one entry aborts the whole query, which queryInventoryAsync
            // turns into ERROR_BAD_RESPONSE.
            inventory.addSkuDetails(new SkuDetails(json));
        }
        return new BillingResult(RESULT_OK, "Inventory refresh successful.");
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) {
        // A second operation throws instead of being queued; the message names both the new and
        // the running operation.
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    /**
     * True only when the signature is a valid SHA1withRSA signature of the data by the given
     * public key.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty argument fails before any key work; TextUtils.isEmpty counts null as empty.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the purchase data's UTF-8 bytes exactly as received, so any
            // reformatting of that string makes verification fail.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Any key, algorithm or decoding failure counts as not verified and never reaches
            // callers as an exception.
            return false;
        }
    }
}
