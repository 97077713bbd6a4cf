/*
 * Drives the app's sign-in screens under Robolectric the way a user would. launch runs the splash
 * page and returns the intent it starts next, and loginFromHome opens home from that intent and
 * taps the inbox button. started then waits in the application's started-activity queue for the
 * sign-in page. The finders walk the view tree depth-first and skip anything not visible, while
 * tap climbs to a clickable ancestor before clicking. Each tap and tapLink ends with one
 * AppRun.waitFor call on a condition that is already true.
 */
package com.daltaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.activities.ModernLoginAndRegistrationPage;
import com.daltaro.activities.SplashPage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import backend.Template;

/** What the sign-in tests do as a user: reach sign-in from home, tap texts and links, type. */
public class LoginUi {
    /**
     * Set by loginFromHome and never cleared here.
     */
    static Activity home;

    /**
     * Home, then the inbox button, which asks a signed-out user to sign in: the modern page it
     * opens, or home itself when the template names the sign-in dialogs.
     */
    static Activity loginFromHome() throws Exception {
        // Assigned before the click, so callers can still reach home when the modern page is what
        // gets returned.
        home = AppRun.open(launch());
        home.findViewById(R.id.tb_inbox).performClick();
        // started drops any other screen it sees in the queue, so an intervening screen does not
        // end the wait.
        return Template.modernLogin ? AppRun.open(started(ModernLoginAndRegistrationPage.class)) : home;
    }

    /** AppRun.launch, and the splash page, once it finishes, destroyed as the system does (it then stops listening to the model). */
    static Intent launch() {
        // Called for its effect only; the returned value is ignored here, while store() uses the
        // same call to reach the Store.
        AppRun.backend();
        // setup() takes the splash page through create, start and resume, so its launch logic has
        // run before the wait below.
        ActivityController<SplashPage> splash = Robolectric.buildActivity(SplashPage.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Polls the splash page's own started-activity queue until it holds an intent, which is
        // the one the caller opens next.
        Intent next = AppRun.waitFor(() -> shadowOf(splash.get()).getNextStartedActivity());
        // The page is destroyed only when it asked to finish; an unfinished splash page is left as
        // it is.
        if (splash.get().isFinishing()) {
            splash.destroy();
        }
        return next;
    }

    /** The next screen of the given kind the app starts (home's first-run welcome may come between). */
    static Intent started(Class<?> screen) {
        return AppRun.waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, so every non-matching intent
            // polled here is consumed and lost.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Returning null for an empty queue or for another screen keeps waitFor polling. For
            // example, a welcome intent followed by the sign-in intent yields the second one on a
            // later poll.
            return next == null || !next.getComponent().getClassName().equals(screen.getName()) ? null : next;
        });
    }

    static String screen(Activity a) {
        return AppRun.visibleText(a.getWindow().getDecorView());
    }

    /**
     * Searches depth-first, first child first, and returns the first visible TextView whose whole
     * text equals the argument exactly, case included. A view that is not VISIBLE hides its whole
     * subtree.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the shown view with the text, or its first clickable parent. */
    static void tap(View root, String text) {
        // Once the text shows, parents are climbed until one is clickable. If none is, the topmost
        // view reached is clicked.
        View v = AppRun.waitFor(() -> find(root, text));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppRun.waitFor(() -> true);
    }

    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /**
     * Sets the text directly, so no key events are sent.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the link span whose text is the given one. */
    static void tapLink(TextView view, String link) {
        // The cast requires the view's text to be Spanned.
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(link);
        // Takes the first ClickableSpan that overlaps the first occurrence of the link text and
        // calls its onClick with the view.
        text.getSpans(at, at + link.length(), ClickableSpan.class)[0].onClick(view);
        AppRun.waitFor(() -> true);
    }

    /** The shown text field whose hint is the given one. */
    static EditText field(View v, String hint) {
        // Unlike find, this does not check visibility, and it matches the hint exactly, case
        // included. The search is depth-first, first child first.
        if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText f = field(((ViewGroup) v).getChildAt(i), hint);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The window of the dialog shown last. */
    static View dialog() {
        // Waits until Robolectric has recorded a dialog, then returns its decor view. A dialog
        // shown earlier in the test also satisfies the wait.
        return AppRun.waitFor(ShadowDialog::getLatestDialog).getWindow().getDecorView();
    }

    static Store store() {
        return AppRun.backend().store();
    }

    /** Back as the framework does it (pop the fragment back stack, else finish); Robolectric's own only finishes. */
    @Implements(Activity.class)
    public static class RealBack extends ShadowActivity {
        /**
         * Filled in by Robolectric with the activity this shadow belongs to.
         */
        @RealObject Activity activity;

        @Implementation
        protected void onBackPressed() {
            // popBackStackImmediate returns false when the framework fragment manager's back stack
            // is empty, and only then does back finish the activity. Support-library fragments are
            // not looked at.
            if (!activity.getFragmentManager().popBackStackImmediate()) {
                activity.finish();
            }
        }
    }
}
