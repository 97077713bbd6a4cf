/*
 * Checks the conversation's send path. A blank message sent first adds nothing to the store. A
 * text message is stored addressed to the first stored user and then shows on screen.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MessageSendTest {
    @Test
    public void sendsATextMessageButNotAnEmptyOne() throws Exception {
        Activity inbox = InboxTest.inbox(InboxTest.home("alice@appserver.example", "alice123"));
        ListView messages = InboxTest.openConversation(inbox);
        AppRun.waitFor(() -> messages.getAdapter().getCount() > 0);
        // Counted once loading is done, so only messages sent by this test change the count.
        int before = InboxTest.messageCount();
        InboxTest.send(inbox, "");
        InboxTest.send(inbox, "See you soon");
        // Only the text is stored: the blank message is never sent.
        AppRun.waitFor(() -> InboxTest.messageCount() == before + 1);
        synchronized (InboxTest.store()) {
            Store.Message m = InboxTest.store().getMessages().get(before);
            assertEquals("See you soon", m.text);
            assertEquals(InboxTest.store().getUsers().get(0).id, m.recipientId);
        }
        // Waits until the sent text is visible in the inbox as well as stored.
        InboxTest.waitForText(inbox, "See you soon");
    }
}
