/*
 * Shared steps for the profile, find-friends and settings tests. signedIn writes an account into
 * the app's preferences before launch, and menu triggers a toolbar item and opens whatever the
 * source activity starts next. The finders behind sees and tap search only visible views. Unlike
 * LoginUi's finders, they ignore case and walk children from last to first, so the last-drawn
 * match wins. tap also clicks rows inside an AdapterView as list items. follows reads the backend
 * store under its lock.
 */
package com.daltaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.fragments.ShareTarget;
import com.daltaro.model.User;

/** Steps the profile, find-friends and settings tests share: a saved account, menus, taps. */
class People {
    /** Saves a seeded account so the launcher signs it in, as after an earlier session. */
    static void signedIn(String email, String password) {
        UserPreferences prefs = AppToolkit.getInstance().getPreferences();
        User user = new User();
        user.setEmail(email);
        prefs.setUser(user);
        prefs.setPassword(password);
        prefs.setAccountType(ShareTarget.DEFAULT);
        // Auto-login is switched on; LogoutTest expects it off again after a logout.
        prefs.setAutoLogin(true);
    }

    static Activity home() throws Exception {
        return AppRun.open(AppRun.launch(new Intent(Intent.ACTION_MAIN)));
    }

    /** Picks a toolbar menu item and opens the screen it starts. */
    static Activity menu(Activity from, int item) throws Exception {
        Toolbar toolbar = from.findViewById(R.id.topbar);
        // performIdentifierAction runs the item's action as a menu tap would, with flags 0.
        toolbar.getMenu().performIdentifierAction(item, 0);
        // Waits on the source activity's own started queue and opens the first intent found there.
        return AppRun.open(AppRun.waitFor(() -> shadowOf(from).getNextStartedActivity()));
    }

    /** Home, then the profile screen from the top menu. */
    static Activity profile() throws Exception {
        return menu(home(), R.id.tb_profile);
    }

    /** Waits until the screen shows the text, and returns all it shows. */
    static String sees(Activity screen, String text) {
        // If waitFor gives up with an AssertionError, it is replaced by one that lists the
        // screen's text at that moment.
        try {
            return AppRun.waitFor(() -> {
                String shown = AppRun.visibleText(screen.getWindow().getDecorView());
                // null keeps waitFor polling.
                return shown.contains(text) ? shown : null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in:\n" + AppRun.visibleText(screen.getWindow().getDecorView()));
        }
    }

    /** Taps the shown text (case ignored): its nearest clickable parent, or its row in a list. */
    static void tap(Activity screen, String text) {
        View view;
        try {
            view = AppRun.waitFor(() -> find(screen.getWindow().getDecorView(), text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " to tap in:\n" + AppRun.visibleText(screen.getWindow().getDecorView()));
        }
        // Climbing stops at the first clickable view or when the parent is no longer a View, which
        // is at the window's root.
        while (!view.isClickable() && view.getParent() instanceof View) {
            // When an AdapterView is reached before any clickable view, the list's item click is
            // performed with the row's position and id, and no view click follows.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                // view is a direct child of the list at this point, which is what
                // getPositionForView is given.
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                AppRun.waitFor(() -> true);
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.waitFor(() -> true);
    }

    /** The last-drawn shown text view with this text (case ignored). */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match, ignoring case; for example, LOG OUT matches Log Out, but a
        // partial match never counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are walked from last to first, so when two views match, the later,
            // top-drawn child is returned.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last-drawn shown view of this type under the screen's window. */
    static <V extends View> V find(Activity screen, Class<V> type) {
        return AppRun.waitFor(() -> find(screen.getWindow().getDecorView(), type));
    }

    static <V extends View> V find(View view, Class<V> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A view is tested before its children, so a matching container wins over matching
        // children.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the stand-in stores a follow of one user by another, by email. */
    static boolean follows(String follower, String followed) {
        backend.Store store = AppRun.backend().store();
        synchronized (store) {
            // Both users are looked up by email and compared by id while the store is locked.
            return store.isFollowing(store.userByEmail(follower).id, store.userByEmail(followed).id);
        }
    }
}
