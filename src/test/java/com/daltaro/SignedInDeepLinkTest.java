/*
 * Opens deep links with a saved auto-login account and checks that each one lands on the right
 * fragment or activity with the expected content. DeepLinkTest's static helpers turn a link into a
 * running activity, a started intent or a fragment of a given class. user finds a seeded user by
 * name, and shows waits until a fragment's visible text contains a string. The account must be in
 * UserPreferences before any link is opened, which the @Before method makes sure of for every
 * test.
 */
package com.daltaro;

import static com.daltaro.DeepLinkTest.fragment;
import static com.daltaro.DeepLinkTest.link;
import static com.daltaro.DeepLinkTest.post;
import static com.daltaro.DeepLinkTest.screen;
import static com.daltaro.DeepLinkTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;

import com.daltaro.activities.MediaCreationMode;
import com.daltaro.activities.TopNavInboxActivity;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.fragments.CreatePollFragment;
import com.daltaro.fragments.EditProfileFragment;
import com.daltaro.fragments.InboxFragmentFactory;
import com.daltaro.fragments.ProfileFragment;
import com.daltaro.fragments.PublishTextOnlyFragment;
import com.daltaro.fragments.ShareTarget;
import com.daltaro.model.Sequence;
import com.daltaro.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** Links that need a signed-in user (Alice, signed in by the launcher from her saved account). */
@RunWith(RobolectricTestRunner.class)
public class SignedInDeepLinkTest {
    @Before
    public void savedAccount() {
        signedIn();
    }

    /** Saves Alice's account so the launcher signs her in, as after an earlier session. */
    static void signedIn() {
        UserPreferences prefs = AppToolkit.getInstance().getPreferences();
        User alice = new User();
        alice.setEmail("alice@appserver.example");
        prefs.setUser(alice);
        prefs.setPassword("alice123");
        prefs.setAccountType(ShareTarget.DEFAULT);
        prefs.setAutoLogin(true);
    }

    static Store.User user(String name) {
        synchronized (AppRun.backend().store()) {
            // get() throws if no user has that name, so a missing seed fails here rather than at a
            // later lookup.
            return AppRun.backend().store().getUsers().stream().filter(u -> u.name.equals(name)).findFirst().get();
        }
    }

    static String shows(Fragment fragment, String text) {
        try {
            // The fragment's visible text is polled until it contains the text, and the whole text
            // is returned.
            return AppRun.waitFor(() -> {
                String shown = AppRun.visibleText(fragment.getView());
                return shown.contains(text) ? shown : null;
            });
        } catch (AssertionError e) {
            // On timeout the AssertionError from waitFor is replaced by one naming the missing
            // text and showing what the fragment displays at that moment.
            throw new AssertionError("no " + text + " in:\n" + AppRun.visibleText(fragment.getView()));
        }
    }

    @Test
    public void profileLinksOpenTheProfileAndTheProfileEditor() throws Exception {
        // The profile link carries the backend's id for the user, looked up by name.
        shows(fragment(link("machinima://profile/" + user("Bob").id), ProfileFragment.class), "Loops all day");
        DialogFragment editor = fragment(link("machinima://editProfile"), EditProfileFragment.class);
        // EditProfileFragment shows as a dialog, so its text is read from the dialog window's
        // decor view rather than from the fragment's view.
        AppRun.waitFor(() -> AppRun.visibleText(editor.getDialog().getWindow().getDecorView()).contains("Photos and sunsets"));
    }

    @Test
    public void inboxComposeAndNotificationLinksOpenTheConversationsAndNotifications() throws Exception {
        Store.Notification message;
        synchronized (AppRun.backend().store()) {
            // The message is taken from the store so the test follows the deeplink the backend
            // itself generated; get() fails if there is none.
            message = AppRun.backend().store().getNotifications().stream()
                    .filter(n -> n.type.equals("message") && n.userId.equals(user("Alice").id)).findFirst().get();
        }
        // The backend's own link for the message Alice got.
        shows(fragment(link(message.deeplink), InboxFragmentFactory.class), "Hi Alice, thanks for watching!");
        // Composing to someone opens the chat with them.
        shows(fragment(link("machinima://compose/" + user("Creator").id), InboxFragmentFactory.class), "Creator\n");

        // The notifications link starts TopNavInboxActivity with notification_mode set, rather
        // than adding a fragment, so the intent is opened to see the notification text.
        Intent notifications = started(link("machinima://notifications"));
        assertEquals(TopNavInboxActivity.class.getName(), screen(notifications));
        assertTrue(notifications.getBooleanExtra("notification_mode", false));
        Activity inbox = AppRun.open(notifications);
        AppRun.waitFor(() -> AppRun.visibleText(inbox.getWindow().getDecorView()).contains("Carol followed you") ? true : null);
    }

    @Test
    public void createLinksOpenTheComposers() throws Exception {
        fragment(link("machinima://createPoll"), CreatePollFragment.class);
        shows(fragment(link("machinima://createText/hello"), PublishTextOnlyFragment.class), "hello");

        // This link lands on home with the create sheet open, and its five entries appear in
        // order.
        Activity home = link("machinima://createMedia");
        AppRun.waitFor(() -> AppRun.visibleText(home.getWindow().getDecorView()).contains("IMAGE\nVIDEO\nGIF\nTEXT\nPOLL"));

        Store.Sequence studio = post("Studio #photo");
        // The remix link starts WorkspaceActivity in IMAGE_REMIX mode, and the Sequence it carries
        // must have the same id as the stored post.
        Intent remix = started(link("machinima://createRemix/" + studio.id));
        assertEquals(WorkspaceActivity.class.getName(), screen(remix));
        assertEquals(MediaCreationMode.IMAGE_REMIX, remix.getSerializableExtra("workspaceMode"));
        assertEquals(studio.id, ((Sequence) remix.getSerializableExtra("sequence")).getId());
    }
}
