/*
 * Checks the notifications list. After signing in and clearing one user's profile picture in the
 * store, the Notifications tab must list four rows, draw an avatar for that user anyway, and color
 * the newest unread row. Tapping that row must turn its background white and mark the stored
 * notification read. It must also start the splash page with a link, which, launched as a fresh
 * start, opens the conversation where a reply goes to the first stored user.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaro.activities.SplashPage;
import com.daltaro.adapter.NotificationListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Test
    public void tappingANotificationMarksItReadAndOpensWhatItPointsAt() throws Exception {
        Activity home = InboxTest.home("alice@appserver.example", "alice123");
        // Changed before the inbox opens, so the list is built from the altered record.
        synchronized (InboxTest.store()) {
            InboxTest.store().userByEmail("carol@appserver.example").profileImage = null;
        }
        Activity inbox = InboxTest.inbox(home);
        // The tab is picked by its clickable text rather than by id.
        InboxTest.find(InboxTest.root(inbox), TextView.class,
                t -> t.isClickable() && "Notifications".equals(t.getText().toString())).performClick();
        ListView list = InboxTest.list(inbox, NotificationListAdapter.class);
        // Fewer than four rows means loading is not finished, so the wait keeps polling.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 4);
        Store.Notification message;
        synchronized (InboxTest.store()) {
            // The notification object is taken under the lock and kept, so the same object's
            // isRead can be polled later.
            message = InboxTest.store().getNotifications().stream()
                    .filter(n -> n.subject.equals("Creator sent you a message")).findFirst().get();
        }
        // Carol has no picture: her row shows the default avatar.
        android.view.View carol = InboxTest.find(list, android.view.ViewGroup.class, v -> v.getParent() == list && AppRun.visibleText(v).contains("Carol followed you"));
        // Child 0 of the row is taken as its avatar; a non-null drawable means some image was set
        // without a stored picture.
        assertNotNull(((android.widget.ImageView) ((android.view.ViewGroup) carol).getChildAt(0)).getDrawable());
        // The newest, unread, row: the message from Creator.
        assertEquals(0xFFE3F2FD, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        // Row 0 is clicked with its view, position 0 and id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.waitFor(() -> ((ColorDrawable) list.getChildAt(0).getBackground()).getColor() == 0xFFFFFFFF);
        // The read flag is checked under the store lock, polled until set.
        AppRun.waitFor(() -> {
            synchronized (InboxTest.store()) {
                return message.isRead();
            }
        });
        // Its link goes through the launcher to the conversation; a reply goes to Creator.
        Intent link = AppRun.waitFor(() -> shadowOf(inbox).getNextStartedActivity());
        assertEquals(SplashPage.class.getName(), link.getComponent().getClassName());
        // The link intent is launched like a fresh app start, and the screen it leads to is
        // opened.
        Activity chat = AppRun.open(AppRun.launch(link));
        String shown = InboxTest.waitForText(chat, "Hi Alice, thanks for watching!");
        // The whole shown text is the failure message, so a missing earlier message can be read
        // off directly.
        assertTrue(shown, shown.contains("Happy to be here"));
        int before = InboxTest.messageCount();
        InboxTest.send(chat, "On my way");
        AppRun.waitFor(() -> InboxTest.messageCount() == before + 1);
        synchronized (InboxTest.store()) {
            assertEquals(InboxTest.store().getUsers().get(0).id, InboxTest.store().getMessages().get(before).recipientId);
        }
    }
}
