/*
 * Opens the inbox from the home toolbar and checks its conversation list. The list must show the
 * seeded conversation, then also show a message written straight into the backend store once the
 * adapter is refreshed. The static helpers reach each screen, search the view tree and send
 * messages for the other inbox tests, and they take the store's lock around every read or write of
 * backend data.
 */
package com.daltaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.adapter.MessageAdapter;
import com.daltaro.adapter.MessageListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import backend.Store;

/** The inbox's conversation list; its helpers serve the other inbox tests. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    /** Home, after the launcher signs in the saved account (none when email is null). */
    static Activity home(String email, String password) throws Exception {
        if (email != null) {
            People.signedIn(email, password);
        }
        return People.home();
    }

    /** Taps the inbox in the home toolbar and opens the screen it starts. */
    static Activity inbox(Activity home) throws Exception {
        home.findViewById(R.id.tb_inbox).performClick();
        return AppRun.open(AppRun.waitFor(() -> shadowOf(home).getNextStartedActivity()));
    }

    /**
     * Depth-first, pre-order search. The view itself is tested first, then each child in layout
     * order, so the first match in that order wins. A view that is not a ViewGroup ends the loop
     * at once, and null comes back when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    static String waitForText(Activity screen, String text) {
        return AppRun.waitFor(() -> {
            String shown = AppRun.visibleText(root(screen));
            return shown.contains(text) ? shown : null;
        });
    }

    /** The list whose adapter is of the given type, once shown. */
    static ListView list(Activity screen, Class<?> adapter) {
        // The adapter check tells the conversation list apart from a message list when one screen
        // holds both.
        return AppRun.waitFor(() -> find(root(screen), ListView.class, l -> adapter.isInstance(l.getAdapter())));
    }

    static Store store() {
        return AppRun.backend().store();
    }

    /** Taps the first conversation in the list and returns the conversation's message list. */
    static ListView openConversation(Activity inbox) {
        ListView conversations = list(inbox, MessageListAdapter.class);
        // Clicking before the adapter has rows would find no child at position 0.
        AppRun.waitFor(() -> conversations.getAdapter().getCount() > 0);
        // The click goes through the list's item-click listener for position 0, as a tap on the
        // first row would.
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        return list(inbox, MessageAdapter.class);
    }

    /** Types the text into the message field and taps Send. */
    static void send(Activity screen, String text) {
        String hint = screen.getString(R.string.start_typing);
        // The field is found by its hint and the button by its label, both read from string
        // resources. This ties the helper to those strings rather than to view ids.
        find(root(screen), EditText.class, e -> e.getHint() != null && hint.equals(e.getHint().toString())).setText(text);
        String label = screen.getString(R.string.send);
        find(root(screen), TextView.class, t -> label.equals(t.getText().toString())).performClick();
    }

    /**
     * The lock keeps the count from being read while another thread holds the store and changes
     * its messages.
     */
    static int messageCount() {
        synchronized (store()) {
            return store().getMessages().size();
        }
    }

    @Test
    public void conversationListShowsTheLatestMessageAndRefreshes() throws Exception {
        Activity inbox = inbox(home("alice@appserver.example", "alice123"));
        // The seeded conversation with Creator, named by the other person.
        waitForText(inbox, "Creator\n");
        ListView list = list(inbox, MessageListAdapter.class);
        // Bob (user index 2) writes to Alice (index 1) directly in the store, under its lock. The
        // list is then told to reload through onRefresh, and the new text must appear.
        synchronized (store()) {
            Store.User bob = store().getUsers().get(2);
            store().addMessage(bob.id, store().getUsers().get(1).id, "Hey from Bob", null, null);
        }
        ((MessageListAdapter) list.getAdapter()).onRefresh();
        waitForText(inbox, "Hey from Bob");
    }
}
