/*
 * Signs in, waits for the unread badge on home's inbox button to appear with its count, then opens
 * the inbox through InboxTest and waits for the badge to hide.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.creator.machinima.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnreadBadgeTest {
    @Test
    public void homeBadgeShowsTheUnreadCountAndClearsWhenNotificationsAreOpened() throws Exception {
        Activity home = InboxTest.home("alice@appserver.example", "alice123");
        // The badge is the text view inside the inbox menu item's view.
        TextView badge = home.findViewById(R.id.tb_inbox).findViewById(R.id.text);
        AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Alice's four unread notifications in the stand-in.
        assertEquals("4", badge.getText().toString());
        InboxTest.inbox(home);
        // Any visibility other than VISIBLE counts as cleared, so both GONE and INVISIBLE pass.
        AppRun.waitFor(() -> badge.getVisibility() != View.VISIBLE);
    }
}
