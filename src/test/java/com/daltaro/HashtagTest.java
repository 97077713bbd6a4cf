/*
 * Drives the Discover tab as Alice. It checks that suggested people and trending hashtags appear,
 * that typing in the toolbar search narrows the results, and that a hashtag's stream follows and
 * unfollows that tag. The follow checks read Alice's followed hashtags straight from the backend
 * store, not from the screen.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.creator.machinima.R;
import com.daltaro.fragments.HashtagStreamFragment;
import com.daltaro.view.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;

import backend.Store;

/** The Discover tab (suggested people, trending hashtags, search) and a hashtag's stream with follow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class HashtagTest {
    /**
     * Copies Alice's followed hashtags while holding the store's lock, so the returned set can be
     * compared after the lock is released without seeing later changes. Alice is the user at index
     * 1 of the store's list.
     */
    static Set<String> hashtagsOfAlice() {
        Store store = AppRun.backend().store();
        synchronized (store) {
            return Set.copyOf(store.getUsers().get(1).followedHashtags);
        }
    }

    @Test
    public void discoverListsPeopleAndHashtagsSearchesThemAndAHashtagStreamFollowsTheTag() throws Exception {
        People.signedIn("alice@appserver.example", "alice123");
        Activity home = People.home();
        Feeds.tap(home, "Discover");
        String shown = Feeds.sees(home, "Trending Hashtags");
        assertTrue(shown, shown.contains("Suggested People") && shown.contains("Bob") && shown.contains("#poll"));

        // Search: the toolbar's search item opens a field; typing shows the matching people and hashtags.
        ((Toolbar) home.findViewById(R.id.topbar)).getMenu().performIdentifierAction(R.id.tb_search, 0);
        // The search field is looked up inside the view pager. Its parent is the area whose
        // visible text is checked below.
        EditText field = Feeds.find(home.findViewById(R.id.view_pager), EditText.class);
        field.setText("bo");
        View discover = (View) field.getParent();
        Feeds.waitFor(() -> {
            String text = AppRun.visibleText(discover);
            // "bo" must match Bob alone, so Carol and the #poll hashtag must both drop out of the
            // results.
            return text.contains("People\nBob") && !text.contains("Carol") && !text.contains("#poll");
        });
        // Clearing the field must bring the trending list back, which #poll reappearing shows.
        field.setText("");
        Feeds.sees(discover, "#poll");

        // A trending hashtag opens its stream; its icon follows and unfollows the tag.
        Feeds.tap(home, "#poll");
        View page = home.findViewById(R.id.fragment_container);
        shown = Feeds.sees(page, "Cats or dogs? #poll");
        // The #poll stream holds only posts with that tag, so the Sunset post must not show.
        assertFalse(shown, shown.contains("Sunset"));
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof HashtagStreamFragment);
        TopBar bar = Feeds.find(page, TopBar.class);
        bar.getImageIconButton().performClick();
        // Alice starts out following only "photo". This lambda yields null until "poll" is
        // present, so the compared set is the one after the follow has landed. After the second
        // click, the next lambda yields null until "poll" is gone again.
        assertEquals(Set.of("photo", "poll"), AppRun.waitFor(() -> hashtagsOfAlice().contains("poll") ? hashtagsOfAlice() : null));
        bar.getImageIconButton().performClick();
        assertEquals(Set.of("photo"), AppRun.waitFor(() -> hashtagsOfAlice().contains("poll") ? null : hashtagsOfAlice()));
    }
}
