/*
 * Shared harness for the Robolectric tests. It starts one backend server per JVM with port 0 and
 * routes the JVM's HTTP through it as a proxy. It launches SplashPage and returns the intent it
 * starts, opens that intent's activity, and polls the main looper until an asynchronous result
 * appears. The text helpers walk the view tree depth-first, skipping any view that is not VISIBLE
 * along with its children, so tests assert on what a user would see.
 */
package com.daltaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltaro.activities.SplashPage;

import org.robolectric.Robolectric;

import java.util.function.Supplier;

import backend.BackendServer;

/**
 * Starts the app as its users do, against the backend stand-in: the launcher SplashPage, then
 * the screen it opens.
 */
public class AppRun {
    /**
     * Set lazily by backend() and kept for the JVM's life, so every test class shares one server
     * and its store.
     */
    public static BackendServer backend;

    public static BackendServer backend() {
        // Only the first call starts the server and installs the proxy; later calls return the
        // same instance.
        if (backend == null) {
            backend = BackendServer.start(0);
            backend.useAsProxyForThisJvm();
        }
        return backend;
    }

    /** Runs the main looper until the supplier gives a value, or fails after thirty seconds. */
    public static <T> T waitFor(Supplier<T> value) {
        // The deadline is wall-clock time, and the main looper is idled on every pass so posted
        // callbacks and delivered responses run before the supplier is checked.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // Null and Boolean.FALSE both mean not ready, so the supplier can be a plain
            // condition; any other value, including Boolean.TRUE or the number 0, ends the wait
            // and is returned.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            try {
                // The short sleep gives background network threads time to progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Opens SplashPage and returns the intent of the screen it starts. */
    public static Intent launch(Intent intent) {
        backend();
        // setup() drives the activity through create, start and resume, then waitFor polls until
        // the splash screen has started another activity.
        SplashPage splash = Robolectric.buildActivity(SplashPage.class, intent).setup().get();
        return waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }

    /** Opens the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A open(Intent intent) throws ClassNotFoundException {
        // The class is resolved from the intent's component name, so callers get the concrete
        // activity type without naming it; an unknown name throws ClassNotFoundException.
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Idling once more finishes work posted during setup before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    /** The first shown TextView under the view whose text is the given one, or null. */
    public static TextView findText(View view, String wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence directly, so styled text matches without
        // conversion.
        if (view instanceof TextView && wanted.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The ViewGroup test sits in the loop condition, so a leaf view runs no iterations;
        // children are searched depth-first in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so they add no blank lines, and each text ends with a newline,
        // which lets tests match consecutive labels such as tab titles.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
