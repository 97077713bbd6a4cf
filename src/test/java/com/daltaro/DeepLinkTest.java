/*
 * Opens app links as a signed-out user and checks where each lands: a started screen with its
 * extras, a selected home tab, a fragment shown on home, or plain home with nothing more. link
 * sends a VIEW intent through AppRun.launch and then AppRun.open, and returns the activity the app
 * ends at. started polls for the next screen started from that activity or from the application,
 * and drops the welcome screen a first run starts. fragment, find and post look up an added
 * fragment, a view in the tree and a seeded post; post reads the backend store under its lock.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.creator.machinima.R;

import com.daltaro.activities.ContentPage;
import com.daltaro.activities.ModernLoginAndRegistrationPage;
import com.daltaro.activities.PollPage;
import com.daltaro.activities.SplashPage;
import com.daltaro.activities.VideoPage;
import com.daltaro.activities.WebViewPage;
import com.daltaro.activities.WelcomePage;
import com.daltaro.adapter.FeedTab;
import com.daltaro.fragments.HashtagStreamFragment;
import com.daltaro.fragments.SettingsContainerFragment;
import com.daltaro.model.Comment;
import com.daltaro.model.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Links a signed-out user opens: each a VIEW intent to SplashPage, as Android delivers it. */
@RunWith(RobolectricTestRunner.class)
// Real drawing: the welcome screen takes a snapshot of home through its drawing cache.
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DeepLinkTest {
    /** Opens the link from the app's start and returns the home screen it lands on. */
    static Activity link(Intent intent) throws Exception {
        // launch runs the app's start with the link and returns the intent it starts next; open
        // creates that activity.
        return AppRun.open(AppRun.launch(intent));
    }

    static Activity link(String uri) throws Exception {
        // Builds the intent Android delivers for a tapped link, with the URI as its data.
        return link(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** The next screen the activity or the app starts, skipping the first-run welcome. */
    static Intent started(Activity from) {
        // Reads the activity's own start queue first and then the application's, because a screen
        // may be started from either context; a welcome start is taken off the queue and dropped,
        // so the poll keeps waiting.
        return AppRun.waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return next == null || next.getComponent().getClassName().equals(WelcomePage.class.getName()) ? null : next;
        });
    }

    static String screen(Intent intent) {
        // The full class name, the same form that Class.getName gives in the asserts.
        return intent.getComponent().getClassName();
    }

    static <F extends Fragment> F fragment(Activity home, Class<F> type) {
        // Waits until the fragment manager holds an added fragment of the type; the first match in
        // list order wins.
        return AppRun.waitFor(() -> {
            for (Fragment f : home.getFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isAdded()) {
                    return type.cast(f);
                }
            }
            return null;
        });
    }

    static Store.Sequence post(String name) {
        // Holds the store's monitor while reading the sequence list, as the other store reads do;
        // get throws if no post has that exact name.
        synchronized (AppRun.backend().store()) {
            return AppRun.backend().store().getSequences().stream().filter(s -> s.name.equals(name)).findFirst().get();
        }
    }

    /**
     * Depth-first, parent before children, in child order; returns null when the tree holds no
     * view of the type. Unlike Feeds.find, it also searches hidden views.
     */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void postLinksOpenThePostsPageAfterFetchingIt() throws Exception {
        // Looked up first because its id builds the comment link further down.
        Store.Sequence sunset = post("Sunset #photo #sunset");
        // A content link names the post by id; for a poll post the app starts PollPage and passes
        // the fetched post as the sequence extra.
        Intent content = started(link("machinima://content/" + post("Cats or dogs? #poll").id));
        assertEquals(PollPage.class.getName(), screen(content));
        assertEquals(post("Cats or dogs? #poll").id, ((Sequence) content.getSerializableExtra("sequence")).getId());

        // The vmachinima scheme is handled too; addComment starts this post's page with
        // add_comments set.
        Intent addComment = started(link("vmachinima://addComment/" + post("Welcome to the channel #welcome").id));
        assertEquals(VideoPage.class.getName(), screen(addComment));
        assertTrue(addComment.getBooleanExtra("add_comments", false));

        // A comment link opens the post with its comments.
        Intent comment = started(link("machinima://comment/" + sunset.id + "/1"));
        assertEquals(ContentPage.class.getName(), screen(comment));
        Activity page = AppRun.open(comment);
        ViewGroup tray = page.findViewById(R.id.content_comment_slidingdrawer);
        // The comment list is the second child of the drawer's content view, a position fixed by
        // the layout.
        ListView list = (ListView) ((ViewGroup) tray.findViewById(R.id.content)).getChildAt(1);
        // Polls until the post's single comment has loaded into the list.
        AppRun.waitFor(() -> list.getCount() == 1);
        assertEquals("Nice shot #photo", ((Comment) list.getItemAtPosition(0)).getText());
    }

    @Test
    public void streamDiscoverAndHashtagLinksPickTheFeed() throws Exception {
        Activity home = link("machinima://stream/recent");
        ViewPager tabs = find(home.getWindow().getDecorView(), ViewPager.class);
        // Polls because the tab may be selected after home shows; the check relies on the pager's
        // pages following FeedTab's order.
        AppRun.waitFor(() -> tabs.getCurrentItem() == FeedTab.RECENTS.ordinal());

        Activity discover = link("machinima://discover");
        ViewPager discoverTabs = find(discover.getWindow().getDecorView(), ViewPager.class);
        AppRun.waitFor(() -> discoverTabs.getCurrentItem() == FeedTab.DISCOVER.ordinal());

        Activity tagged = link("machinima://hashtag/sunset");
        HashtagStreamFragment feed = fragment(tagged, HashtagStreamFragment.class);
        // The hashtag feed must show the post tagged sunset and must not show the photo post
        // without that tag.
        AppRun.waitFor(() -> AppRun.visibleText(feed.getView()).contains("Sunset #photo #sunset"));
        assertFalse(AppRun.visibleText(feed.getView()).contains("Studio #photo"));
    }

    @Test
    public void accountLinksOpenSignInPasswordResetAndSettings() throws Exception {
        // For a signed-out user the login and password-reset links end at the sign-in screen, and
        // so does editProfile.
        assertEquals(ModernLoginAndRegistrationPage.class.getName(), screen(started(link("machinima://login/Welcome"))));
        assertEquals(ModernLoginAndRegistrationPage.class.getName(), screen(started(link("machinima://passwordReset"))));
        // Signed out, editing the profile asks to sign in first.
        assertEquals(ModernLoginAndRegistrationPage.class.getName(), screen(started(link("machinima://editProfile"))));

        // The reset email's link opens the code form for the reset the app asked for.
        UserPreferences prefs = AppToolkit.getInstance().getPreferences();
        // The saved device token and reset email describe a reset the app asked for earlier;
        // opening the code link clears the device token, as asserted below.
        prefs.setDeviceToken("device-token");
        prefs.setResetEmail("carol@appserver.example");
        Activity home = link("machinima://passwordResetToken/123456");
        DialogFragment form = fragment(home, com.daltaro.fragments.ForgotPasswordFragment.class);
        // The form is a dialog fragment, so its text is read from the dialog's own window, not
        // from the activity's.
        AppRun.waitFor(() -> AppRun.visibleText(form.getDialog().getWindow().getDecorView()).contains("We sent you an email with a reset link."));
        assertNull(prefs.getDeviceToken());

        SettingsContainerFragment settings = fragment(link("machinima://settings"), SettingsContainerFragment.class);
        // Waiting for one of its rows shows that the settings content has loaded.
        AppRun.waitFor(() -> AppRun.visibleText(settings.getView()).contains("Push Notifications"));
    }

    @Test
    public void webLinksOpenTheWebPageWhoseAppLinksReturnToTheApp() throws Exception {
        Intent browser = started(link("machinima://webBrowser/example.com"));
        assertEquals(WebViewPage.class.getName(), screen(browser));
        assertEquals("http://example.com", browser.getStringExtra("url"));

        // webContent carries a whole URL, so it is encoded into one path segment; it arrives
        // decoded, query included.
        Intent content = started(link("machinima://webContent/" + Uri.encode("https://example.com/news?id=1")));
        assertEquals("https://example.com/news?id=1", content.getStringExtra("url"));
        Activity web = AppRun.open(content);

        // A link in the page with the app's scheme goes back through the splash screen to its place.
        WebView view = find(web.getWindow().getDecorView(), WebView.class);
        // The page's WebViewClient returns true for a link in the app's scheme, so the WebView
        // does not load it; instead the splash screen is started, as checked next.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "vmachinima://hashtag/sunset"));
        Intent splash = started(web);
        assertEquals(SplashPage.class.getName(), screen(splash));
        // Passing the splash intent back through link shows the hashtag feed, the same place the
        // link reaches when opened directly.
        HashtagStreamFragment feed = fragment(link(splash), HashtagStreamFragment.class);
        AppRun.waitFor(() -> AppRun.visibleText(feed.getView()).contains("Sunset #photo #sunset"));
    }

    @Test
    public void aPostLinkWithoutItsIdLeavesTheUserOnHome() throws Exception {
        // Without an id the content link has nothing to fetch: home shows its three tabs and no
        // dialog is left showing.
        Activity home = link("machinima://content");
        AppRun.waitFor(() -> AppRun.visibleText(home.getWindow().getDecorView()).contains("Following\nDiscover\nRecent"));
        // getLatestDialog is null when no dialog was ever created, hence the null check before
        // isShowing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnknownLinkLeavesTheUserOnHome() throws Exception {
        Activity home = link("machinima://nowhere/1");
        AppRun.waitFor(() -> AppRun.visibleText(home.getWindow().getDecorView()).contains("Following\nDiscover\nRecent"));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Intent next;
        // Drains the activity's start queue; the welcome screen is the only start allowed.
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            assertEquals(WelcomePage.class.getName(), screen(next));
        }
        // An empty back stack means no fragment was pushed over home.
        assertEquals(0, home.getFragmentManager().getBackStackEntryCount());
    }
}
