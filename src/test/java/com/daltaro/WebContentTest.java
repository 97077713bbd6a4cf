/*
 * Tests the screens that show web content. The tests show an announcement post loaded from its URL
 * and shared from its header, and the terms shown as inline HTML and the privacy policy as a URL,
 * both opened from settings. Links inside a page that go to the app or to mail open outside it.
 * announce writes an announcement post straight into the backend's store under its lock, so the
 * home feed lists it. Every test leaves through PostPageTest's reset.
 */
package com.daltaro;

import static com.daltaro.PostPageTest.click;
import static com.daltaro.PostPageTest.home;
import static com.daltaro.PostPageTest.openPost;
import static com.daltaro.PostPageTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.creator.machinima.R;
import com.daltaro.activities.SplashPage;
import com.daltaro.activities.WebViewPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Store;

/** WebViewPage: an announcement post, the terms (inline HTML) and the privacy policy (a URL), and links in pages. */
@RunWith(RobolectricTestRunner.class)
// Real drawing: the welcome screen takes a snapshot of home through its drawing cache.
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class WebContentTest {
    /**
     * The post's name, used both to write the post and to find it in the feed.
     */
    static final String NEWS = "News: live show on Friday";
    static final String NEWS_URL = "https://news.example.com/live-show";

    @After
    public void reset() throws Exception {
        // Uses PostPageTest's cleanup, so state written by these tests, such as the announcement,
        // is removed the same way.
        new PostPageTest().reset();
    }

    /** The channel owner's announcement, newest in the stand-in, pointing at NEWS_URL. */
    static void announce() {
        // The post is built and appended while holding the store's lock.
        Store store = store();
        synchronized (store) {
            Store.Sequence s = new Store.Sequence();
            s.id = "9001";
            // The creator is the store's first user, and the preview image is borrowed from the
            // first existing post.
            s.creatorId = store.getUsers().get(0).id;
            s.category = "owner_announcement";
            s.name = NEWS;
            s.releasedAt = System.currentTimeMillis();
            s.previewUrl = store.getSequences().get(0).previewUrl;
            // One node with one asset of type url whose data is the page to load; the page loads
            // that URL.
            Store.Node node = new Store.Node();
            node.id = "9002";
            Store.Asset url = new Store.Asset();
            url.id = "9003";
            url.type = "url";
            url.data = NEWS_URL;
            node.assets.add(url);
            s.nodes.add(node);
            store.getSequences().add(s);
        }
    }

    static WebView web(Activity page) {
        return page.findViewById(R.id.announcement_webview);
    }

    @Test
    public void readAnAnnouncementAndShareIt() throws Exception {
        AppRun.backend();
        announce();
        WebViewPage page = openPost(home("carol@appserver.example", "carol123"), NEWS);
        assertEquals(NEWS_URL, shadowOf(web(page)).getLastLoadedUrl());
        java.util.List<android.view.View> buttons = ActionSheetTest.headerButtons(page.findViewById(R.id.announcement_top_bar));
        // The second-to-last header button shares; the last one closes the page.
        buttons.get(buttons.size() - 2).performClick();
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain the announcement's URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(NEWS_URL));
        buttons.get(buttons.size() - 1).performClick();
        assertTrue(page.isFinishing());
    }

    /** Opens settings by the screen type the profile's settings button starts. */
    static Activity settings() throws Exception {
        Activity home = home("carol@appserver.example", "carol123");
        // The settings screen is started by its screen type, as the profile's settings button
        // does, and the started intent is opened.
        VictoriousHelper.startScreen(home, ScreenType.SETTINGS);
        return AppRun.open(shadowOf(home).getNextStartedActivity());
    }

    /** The next web page the activity started, or null. */
    static Intent started(Activity activity) {
        // Removes started intents one at a time until it finds one for WebViewPage; the others are
        // discarded, and null means the queue ran out.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(WebViewPage.class.getName())) return next;
        }
        return null;
    }

    @Test
    public void readTheTermsAndThePrivacyPolicy() throws Exception {
        Activity settings = settings();
        click(settings.getWindow().getDecorView(), settings.getString(R.string.terms_of_services));
        // The first web page may take time to be started, so it is awaited.
        WebViewPage page = AppRun.open(AppRun.waitFor(() -> started(settings)));
        String html = shadowOf(web(page)).getLastLoadData().data;
        // The terms come as HTML loaded as data, not from a URL, and are checked by their content.
        assertTrue(html, html.contains("<h1>Terms of Service</h1>") && html.contains("run by Creator"));

        click(settings.getWindow().getDecorView(), settings.getString(R.string.link_text_privacy_policy));
        // The privacy page loads the backend's base URL plus /privacy.
        WebViewPage privacy = AppRun.open(started(settings));
        assertEquals(backend.BackendServer.BASE + "/privacy", shadowOf(web(privacy)).getLastLoadedUrl());
    }

    @Test
    public void linksToTheAppAndToMailLeaveThePage() throws Exception {
        AppRun.backend();
        announce();
        WebViewPage page = openPost(home("carol@appserver.example", "carol123"), NEWS);
        WebView web = web(page);
        // true means the web view does not load the link itself; an app link is handed to
        // SplashPage, started from the application with the link as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "vmachinima://content/1009"));
        Intent app = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(SplashPage.class.getName(), app.getComponent().getClassName());
        assertEquals(Uri.parse("vmachinima://content/1009"), app.getData());

        // A mailto link becomes an ACTION_SENDTO intent started from the page, carrying the same
        // URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:news@example.com"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:news@example.com"), mail.getData());
    }
}
