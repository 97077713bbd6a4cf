/*
 * Signs in, opens the inbox, starts a new message, searches for a recipient, picks the first
 * match, and sends a message. It then checks that the backend stored the message with the right
 * sender and recipient, and that the inbox lists the new conversation after going back.
 * InboxTest's helpers find views and read the store.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.creator.machinima.R;
import com.daltaro.adapter.MessageAdapter;
import com.daltaro.adapter.MessageListAdapter;
import com.daltaro.adapter.UserListAdapter;
import com.daltaro.view.VicEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageTest {
    @Test
    public void composesToAPickedRecipientAndStartsTheConversation() throws Exception {
        Activity inbox = InboxTest.inbox(InboxTest.home("alice@appserver.example", "alice123"));
        InboxTest.list(inbox, MessageListAdapter.class);
        inbox.findViewById(R.id.tb_compose).performClick();
        EditText search = AppRun.waitFor(() -> InboxTest.find(InboxTest.root(inbox), VicEditText.class, e -> true));
        search.setText("Bob");
        // Moves the main looper's clock forward 300 ms so delayed work scheduled by typing runs
        // before the results are polled.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Waits for a ListView backed by UserListAdapter with at least one row; the adapter check
        // skips other lists on screen.
        ListView people = AppRun.waitFor(() -> InboxTest.find(InboxTest.root(inbox), ListView.class,
                l -> l.getAdapter().getCount() > 0 && l.getAdapter() instanceof UserListAdapter));
        InboxTest.waitForText(inbox, "Bob");
        people.performItemClick(people.getChildAt(0), 0, 0);
        InboxTest.list(inbox, MessageAdapter.class);
        // Counting messages before sending means the new message lands at index before, at the end
        // of the store's list.
        int before = InboxTest.messageCount();
        InboxTest.send(inbox, "Hi Bob");
        AppRun.waitFor(() -> InboxTest.messageCount() == before + 1);
        synchronized (InboxTest.store()) {
            Store.Message m = InboxTest.store().getMessages().get(before);
            // Users are read by store order: index 2 is the picked recipient and index 1 the
            // signed-in sender.
            assertEquals(InboxTest.store().getUsers().get(2).id, m.recipientId);
            assertEquals(InboxTest.store().getUsers().get(1).id, m.senderId);
        }
        // Back in the inbox, the new conversation is listed.
        inbox.onBackPressed();
        InboxTest.waitForText(inbox, "Hi Bob");
    }
}
