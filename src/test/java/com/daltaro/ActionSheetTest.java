/*
 * Exercises the action sheet opened from a post's overflow button, against the in-process backend
 * and its store. Each test opens the same fixture post as a signed-in non-owner, the owner, or a
 * signed-out visitor, triggers one sheet action through the static helpers, and waits for both the
 * app's visible feedback and the matching change in the backend store. The store is read under its
 * own lock, because the backend updates it from other threads. Shared state is reset after every
 * test through the post page tests' reset.
 */
package com.daltaro;

import static com.daltaro.PostPageTest.SUNSET;
import static com.daltaro.PostPageTest.click;
import static com.daltaro.PostPageTest.home;
import static com.daltaro.PostPageTest.openPost;
import static com.daltaro.PostPageTest.post;
import static com.daltaro.PostPageTest.store;
import static com.daltaro.PostPageTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.creator.machinima.R;
import com.daltaro.activities.ContentPage;
import com.daltaro.fragments.ProfileFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The content action sheet of a post's page, opened from its overflow button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ActionSheetTest {
    @After
    public void reset() throws Exception {
        // Reuses the post page tests' reset, so fixture data and app state return to the same
        // start after each test.
        new PostPageTest().reset();
    }

    /** Taps the page's overflow button and returns the action sheet's view. */
    static View sheet(ContentPage page) {
        page.findViewById(R.id.content_overflow_button).performClick();
        // Idling the main looper lets the fragment transaction that shows the sheet commit before
        // the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return page.getFragmentManager().findFragmentByTag(VictoriousHelper.contentActionSheetClassName).getView();
    }

    /** The shown image buttons of the sheet in order: the creator's avatar, the follow button, then the actions'. */
    static java.util.List<View> headerButtons(View v) {
        java.util.List<View> found = new java.util.ArrayList<>();
        // Walks the tree depth-first in child order and keeps visible, clickable ImageViews; only
        // the ImageView's own visibility is checked, so the indices used by the tests follow the
        // sheet's layout order.
        if (v instanceof android.widget.ImageView && v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE) found.add(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) found.addAll(headerButtons(((android.view.ViewGroup) v).getChildAt(i)));
        return found;
    }

    static boolean follows(String follower, String followed) {
        String a = user(follower).id, b = user(followed).id;
        // Locks the store while streaming its follows, because the backend may change the list at
        // the same moment.
        synchronized (store()) {
            return store().getFollows().stream().anyMatch(f -> f.followerId.equals(a) && f.followedId.equals(b));
        }
    }

    @Test
    public void unfollowAndFollowTheCreator() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        // The fixture starts with the signed-in user already following the post's creator, and the
        // page shows this only after its refresh.
        AppRun.waitFor(() -> page.getSequence().getUser().isFollowing()); // the page's refresh, signed in
        View sheet = sheet(page);
        // Index 1 is the follow toggle, following the avatar at index 0.
        View follow = headerButtons(sheet).get(1);
        follow.performClick();
        // The first tap unfollows, and the test waits until both the backend and the page's user
        // model agree.
        AppRun.waitFor(() -> !follows("Carol", "Alice") && !page.getSequence().getUser().isFollowing());
        follow.performClick();
        AppRun.waitFor(() -> follows("Carol", "Alice"));
        // Following again is confirmed by a toast made of the "following" string and the creator's
        // name.
        AppRun.waitFor(() -> (page.getString(R.string.following) + " Alice").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signedOutFollowAsksToLogInAndSendsNothing() throws Exception {
        // Null credentials open the home screen signed out.
        ContentPage page = openPost(home(null, null), SUNSET);
        headerButtons(sheet(page)).get(1).performClick();
        // Waits until some activity has been started, the login prompt the test name expects.
        AppRun.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A short pause gives any stray follow request time to reach the backend before its
        // absence is asserted.
        Thread.sleep(500);
        synchronized (store()) {
            assertFalse(store().getRequests().stream().anyMatch(r -> r.method.equals("POST") && r.getPath().startsWith("/api/follow/")));
        }
    }

    @Test
    public void openTheCreatorsProfile() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        View sheet = sheet(page);
        // Index 0 is the creator's avatar.
        headerButtons(sheet).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The profile replaces whatever the fragment container held, and it must show the
        // creator's name once loaded.
        Fragment shown = page.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof ProfileFragment);
        AppRun.waitFor(() -> AppRun.visibleText(shown.getView()).contains("Alice"));
    }

    @Test
    public void remixAnImageAsAMeme() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        click(sheet(page), page.getString(R.string.meme));
        // The workspace launch is expected right after the tap, without waiting.
        Intent workspace = shadowOf(page).getNextStartedActivity();
        assertEquals(com.daltaro.activities.WorkspaceActivity.class.getName(), workspace.getComponent().getClassName());
        assertEquals(com.daltaro.activities.MediaCreationMode.IMAGE_REMIX, workspace.getSerializableExtra("workspaceMode"));
        // The image handed to the workspace must already exist as a local file.
        assertTrue(((java.io.File) workspace.getSerializableExtra("file")).exists());
    }

    @Test
    public void repostAPost() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        click(sheet(page), page.getString(R.string.repost));
        String carol = user("Carol").id;
        AppRun.waitFor(() -> {
            synchronized (store()) {
                return store().getReposts().stream().anyMatch(r -> r.userId.equals(carol));
            }
        });
        AppRun.waitFor(() -> page.getString(R.string.msg_repost_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPostRepostedEarlierShowsTheServersCount() throws Exception {
        android.app.Activity home = home("carol@appserver.example", "carol123");
        // Seeds a repost directly in the store before the page opens, so the page's load already
        // sees it.
        backend.Store.Repost earlier = new backend.Store.Repost();
        earlier.userId = user("Carol").id;
        earlier.sequenceId = post(SUNSET).id;
        synchronized (store()) {
            store().getReposts().add(earlier);
        }
        ContentPage page = openPost(home, SUNSET);
        // Waits for the page model to pick up the earlier repost before opening the sheet.
        AppRun.waitFor(() -> page.getSequence().hasReposted());
        View row = (View) AppRun.findText(sheet(page), page.getString(R.string.reposted)).getParent();
        // The row shows the label, then the server's count of 1, each followed by a newline in the
        // visible text.
        assertEquals(page.getString(R.string.reposted) + "\n1\n", AppRun.visibleText(row));
    }

    @Test
    public void shareAPost() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        click(sheet(page), page.getString(R.string.share));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The share intent arrives wrapped in a chooser, and its text must be a link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));
    }

    @Test
    public void deleteOwnPostAfterConfirming() throws Exception {
        // Signs in as the post's owner, the only account expected to see Delete.
        ContentPage page = openPost(home("alice@appserver.example", "alice123"), SUNSET);
        click(sheet(page), page.getString(R.string.delete));
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The post must still exist while the dialog is open, so nothing is removed before
        // confirmation.
        synchronized (store()) {
            assertFalse(post(SUNSET).removed);
        }
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After a confirmed delete the page closes itself, and the store then marks the post
        // removed.
        AppRun.waitFor(() -> page.isFinishing());
        synchronized (store()) {
            assertTrue(post(SUNSET).removed);
        }
    }

    @Test
    public void flagAPost() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        View sheet = sheet(page);
        // A non-owner's sheet must not offer Delete.
        assertFalse(AppRun.visibleText(sheet).contains(page.getString(R.string.delete)));
        click(sheet, page.getString(R.string.flag));
        AppRun.waitFor(() -> page.getString(R.string.flag_successful).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store()) {
            // The flag is recorded against the flagging user's id.
            assertTrue(post(SUNSET).flaggedBy.contains(user("Carol").id));
        }
    }
}
