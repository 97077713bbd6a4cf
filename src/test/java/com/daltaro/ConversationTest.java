/*
 * Adds 25 messages from the second stored user to the first, signs in as the first, and opens the
 * conversation. It checks that every message pages in, that the sender's name shows, and that all
 * messages are marked read on the backend.
 */
package com.daltaro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    @Test
    public void openingAConversationPagesInItsMessagesAndMarksThemRead() throws Exception {
        synchronized (InboxTest.store()) {
            // The messages are added under the store lock before the app starts, so the first load
            // of the conversation already includes them.
            for (int i = 0; i < 25; i++) {
                InboxTest.store().addMessage(InboxTest.store().getUsers().get(1).id, InboxTest.store().getUsers().get(0).id, "Note " + i, null, null);
            }
        }
        Activity inbox = InboxTest.inbox(InboxTest.home("creator@appserver.example", "creator1"));
        ListView messages = InboxTest.openConversation(inbox);
        // 27 messages at 20 a page: the second page is loaded too.
        AppRun.waitFor(() -> messages.getAdapter().getCount() == 27);
        String shown = InboxTest.waitForText(inbox, "Note 24");
        assertTrue(shown, shown.contains("Alice\n"));
        synchronized (InboxTest.store()) {
            // Every message in the store is checked, not just this conversation's, which requires
            // that no other message remain unread.
            for (Store.Message m : InboxTest.store().getMessages()) {
                assertTrue(m.text, m.isRead());
            }
        }
    }
}
