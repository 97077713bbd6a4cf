/*
 * A rose purchase is recorded with the billing service before the app starts, and the app must
 * restore it on first start. Opening Sunset then shows the rose unlocked and no star button,
 * because the store does not sell star. One tap on the rose shows a count of 1 and sends exactly
 * one ballistic_count ping.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.daltaro.activities.ContentPage;
import com.daltaro.adapter.VoteButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class RestoreTest {
    @Test
    public void firstStartRestoresPurchasesAndDropsTypesTheStoreDoesNotSell() throws Exception {
        PurchaseTest.store().recordPurchase("vote.rose", PurchaseTest.ROSE_PURCHASE, "c2lnbmF0dXJl");
        ContentPage page = VoteTest.openSunset();
        VoteButtonView rose = AppRun.waitFor(() -> VoteTest.button(page, "rose"));
        // The bought type is unlocked and takes a vote; the unsold one is gone.
        assertFalse(PurchaseTest.locked(rose));
        // A vote type with no product in the billing service gets no button at all.
        assertNull(VoteTest.button(page, "star"));
        VoteTest.tap(rose);
        // The count text on the rose button goes to 1 after a single tap.
        assertEquals("1", VoteTest.find(rose, TextView.class).getText().toString());
        AppRun.waitFor(() -> VoteTest.pings("ballistic_count") == 1);
    }
}
