/*
 * Drives the purchase flow for a locked vote type through StandInBillingService. The test adds the
 * product to the billing service, opens the Sunset post, and taps the locked rose, which brings up
 * a purchase dialog filled in from the store. It then answers the page's buy request through
 * callOnActivityResult twice: once cancelled, and once OK but signed with a newly generated RSA
 * key instead of the app's key. Each answer must show the error toast and leave the type locked,
 * with no saved purchase, no backend receipt and no vote ping.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.b.a.StandInBillingService;
import com.creator.machinima.R;
import com.daltaro.activities.ContentPage;
import com.daltaro.adapter.VoteButtonView;
import com.daltaro.view.PurchaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PurchaseTest {
    static final String ROSE_PURCHASE = "{\"productId\":\"vote.rose\",\"purchaseToken\":\"t1\",\"purchaseState\":0}";

    static StandInBillingService store() {
        return StandInBillingService.getInstance();
    }

    /** Whether the button shows the paid lock. */
    static boolean locked(VoteButtonView b) {
        ImageView lock = lockOf(b);
        // The lock must also be visible; a lock image that is present but hidden counts as
        // unlocked.
        return lock != null && lock.isShown();
    }

    /**
     * Searches the view tree depth-first and returns the first ImageView whose drawable was
     * created from eb_lock_paid, or null if there is none.
     */
    private static ImageView lockOf(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.eb_lock_paid) {
            return (ImageView) v;
        }
        // The instanceof check in the loop condition ends the loop at once for leaf views, so only
        // ViewGroups are searched.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ImageView found = lockOf(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the locked type and waits for the purchase dialog to show the store's offer. */
    static Dialog offer(VoteButtonView type) {
        VoteTest.tap(type);
        return AppRun.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // waitFor keeps polling while this returns null, so it returns only once a showing
            // PurchaseDialog also shows its purchase button.
            return d instanceof PurchaseDialog && d.isShowing() && d.findViewById(R.id.purchase_btn).isShown() ? d : null;
        });
    }

    static int receipts() {
        synchronized (PostPageTest.store()) {
            return PostPageTest.store().getReceipts().size();
        }
    }

    @Test
    public void lockedTypeOffersThePurchaseAndUnpaidOrWronglySignedAnswersKeepItLocked() throws Exception {
        // The product is added before the page opens; its price and description fill the dialog,
        // so "$0.99" becomes "Unlock for $0.99".
        store().addProduct("vote.rose", "$0.99", "Rose", "Send the creator a rose");
        ContentPage page = VoteTest.openSunset();
        VoteButtonView rose = AppRun.waitFor(() -> VoteTest.button(page, "rose"));
        assertTrue(locked(rose));

        // The store's details fill the dialog; unlocking opens the store's buy screen.
        Dialog dialog = offer(rose);
        assertEquals("Send the creator a rose", ((TextView) dialog.findViewById(R.id.speech_bubble_text)).getText().toString());
        TextView unlock = dialog.findViewById(R.id.purchase_btn);
        assertEquals("Unlock for $0.99", unlock.getText().toString());
        unlock.performClick();
        // The request code of the page's last intent-sender request is what routes the fake store
        // result back to the page's billing handling.
        int request = shadowOf(page).getLastIntentSenderRequest().requestCode;
        // The buy screen comes back unpaid; its result reaches the billing helper through the page.
        shadowOf(page).callOnActivityResult(request, Activity.RESULT_CANCELED, new Intent());
        assertEquals("There was an issue with your purchase", ShadowToast.getTextOfLatestToast());

        // Again, and it comes back with a purchase whose signature is not by the app's key.
        offer(rose).findViewById(R.id.purchase_btn).performClick();
        // A freshly generated key pair can never be the app's key, so this signature is valid over
        // the data but fails the app's check.
        java.security.KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(other.getPrivate());
        signer.update(ROSE_PURCHASE.getBytes("UTF-8"));
        // A response code of 0 means success in the in-app billing extras, so only the signature
        // check can reject this purchase.
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", ROSE_PURCHASE)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        // Clearing the toasts first means the assertion below sees a toast from this answer, not
        // the one left over from the cancelled attempt.
        ShadowToast.reset();
        shadowOf(page).callOnActivityResult(shadowOf(page).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, bought);
        assertEquals("There was an issue with your purchase", ShadowToast.getTextOfLatestToast());

        // Still locked: no vote, no receipt, and the next tap offers it again.
        assertTrue(locked(rose));
        assertFalse(AppToolkit.getInstance().getPreferences().getPurchases().contains("vote.rose"));
        assertEquals(0, receipts());
        assertTrue(offer(rose).isShowing());
        // Zero "ballistic_count" pings means no vote was sent for the locked type.
        assertEquals(0, VoteTest.pings("ballistic_count"));
    }
}
