/*
 * Helpers used by FeedTest here: waiting while the clock moves, reading what a view shows, finding
 * shown views, tapping by text, and listing the posts in a list. waitFor wraps AppRun.waitFor and
 * moves the main looper on 50 ms per poll, so every helper that waits through it also lets layout
 * passes and delayed posts run. find skips hidden subtrees, so tap, stream and the class lookup
 * see only shown views.
 */
package com.daltaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.view.SequenceRenderer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Steps the feed, hashtag, channel and screen tests share: a saved account, menus, taps, the shown posts. */
class Feeds {
    /** As AppRun.waitFor, but moves the clock on so that frames (layout passes) and delayed posts run too. */
    static <T> T waitFor(Supplier<T> value) {
        return AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return value.get();
        });
    }

    /** Waits until the view shows the text, and returns all it shows. */
    static String sees(View view, String text) {
        // Reads the text twice in the same poll, once to test it and once to return it.
        return waitFor(() -> AppRun.visibleText(view).contains(text) ? AppRun.visibleText(view) : null);
    }

    static String sees(Activity screen, String text) {
        return sees(screen.getWindow().getDecorView(), text);
    }

    /** Taps the shown text view with exactly this text, or its nearest clickable parent or list row. */
    static void tap(Activity screen, String text) {
        // find returns null until a shown text view with exactly that text exists, so the wait
        // lasts until it appears.
        View view = waitFor(() -> find(screen.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals(text)));
        // Climbs to the nearest clickable ancestor; if a list comes first, the row gets an item
        // click at its position instead, because list rows answer through the adapter view.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                // One poll lets the click's effects run before returning.
                waitFor(() -> true);
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        waitFor(() -> true);
    }

    /** The first shown view under the view that passes the test. */
    static View find(View view, java.util.function.Predicate<View> test) {
        // A hidden view hides its whole subtree, so neither it nor its children can match.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <V extends View> V find(View view, Class<V> type) {
        // Casting null gives null, so no match returns null rather than throwing.
        return type.cast(find(view, type::isInstance));
    }

    /** The shown list of posts (a list with a header) under the view, once it shows more than rows children. */
    static ListView stream(View view, int rows) {
        return waitFor(() -> {
            // ListView wraps its adapter in HeaderViewListAdapter only when it has headers or
            // footers, which tells the post stream apart from other lists.
            ListView list = (ListView) find(view, v -> v instanceof ListView && ((ListView) v).getAdapter() instanceof HeaderViewListAdapter);
            return list != null && list.getChildCount() > rows ? list : null;
        });
    }

    /** The names of the posts the list shows, top to bottom. */
    static List<String> posts(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Skips the header and any row that is not a post renderer.
            if (list.getChildAt(i) instanceof SequenceRenderer) names.add(((SequenceRenderer) list.getChildAt(i)).getSequence().getName());
        }
        return names;
    }
}
