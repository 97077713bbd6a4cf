/*
 * Tests the vote bar on a post page. A tap while signed out opens sign-up. Signed in, a tap
 * counts, flies the icon over the media, starts the button's cooldown ring and sends a
 * ballistic_count ping carrying the post's id. The cooldown's alarm leads to a notification, and
 * votes by two users add up on the backend. tap dispatches real touch events to the bar rather
 * than calling click, and the counts, rings and flying icons are read back from the view tree.
 * reopen logs out and drops cached streams, so each reopened page shows what the backend holds.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.adapter.VoteButtonView;
import com.daltaro.activities.ContentPage;
import com.daltaro.activities.ModernLoginAndRegistrationPage;
import com.daltaro.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class VoteTest {

    /** Starts the app signed in as Carol and opens the post from home's Recent tab. */
    static ContentPage openSunset() throws Exception {
        return (ContentPage) PostPageTest.openPost(PostPageTest.home("carol@appserver.example", "carol123"), PostPageTest.SUNSET);
    }

    /** The page's vote button for the vote type of the given name. */
    static VoteButtonView button(Activity page, String name) {
        // The ballistics view's first child holds the buttons. Every child is cast to
        // VoteButtonView, and null is returned when no vote type has the name.
        ViewGroup list = (ViewGroup) ((ViewGroup) page.findViewById(R.id.ballistics)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            VoteButtonView b = (VoteButtonView) list.getChildAt(i);
            if (b.getVoteType().getVoteTypeName().equals(name)) {
                return b;
            }
        }
        return null;
    }

    /** Taps the button as a finger does: down and up over it in the vote bar. */
    static void tap(View button) {
        ViewGroup list = (ViewGroup) button.getParent();
        // x is moved into the bar's scrolled coordinates by subtracting its scrollX, so the touch
        // lands on the button even when the bar is scrolled; y is left as it is.
        float x = button.getLeft() + button.getWidth() / 2f - list.getScrollX(), y = button.getTop() + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, and idle runs what the tap posts
        // before the caller checks.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static int pings(String event) {
        // Counts pings of one event name while holding the store's lock.
        synchronized (PostPageTest.store()) {
            return (int) PostPageTest.store().getTrackingPings().stream().filter(p -> p.event.equals(event)).count();
        }
    }

    /** The cooldown ring of the button: its filled share, 0 to 1. */
    static float ring(VoteButtonView b) {
        com.github.lzyzsd.circleprogress.DonutProgress ring = find(b, com.github.lzyzsd.circleprogress.DonutProgress.class);
        // progress over max: 0 just after a vote, 1 when the cooldown is over.
        return ring.getProgress() / (float) ring.getMax();
    }

    /**
     * Depth first, and the view itself is checked first, so on a button this returns its first
     * TextView, the count.
     */
    static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void voteFliesCoolsDownAndNotifies() throws Exception {
        // Signed out, a tap asks to sign up instead of voting.
        ContentPage page = (ContentPage) PostPageTest.openPost(PostPageTest.home(null, null), PostPageTest.SUNSET);
        // Waits until the page's vote types have loaded and the like button exists.
        VoteButtonView like = AppRun.waitFor(() -> button(page, "like"));
        tap(like);
        // Sign-up is started through the application, not the page.
        Intent next = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(ModernLoginAndRegistrationPage.class.getName(), next.getComponent().getClassName());
        AppRun.waitFor(() -> pings("registration_start") == 1);
        // Signed out, the tap neither flies an icon nor changes the count.
        assertEquals(0, flights(page));
        assertEquals("0", find(like, TextView.class).getText().toString());

        Model.getInstance().login("carol@appserver.example", "carol123");
        AppRun.waitFor(() -> Model.getInstance().isLoggedIn());
        tap(like);
        // The count, the icon flying over the media, the ring empty, the ping with the post.
        assertEquals("1", find(like, TextView.class).getText().toString());
        assertEquals(1, flights(page));
        // 100 ms of looper time starts the cooldown animation, so the ring is below full.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(ring(like) < 1f);
        AppRun.waitFor(() -> pings("ballistic_count") == 1);
        synchronized (PostPageTest.store()) {
            backend.Store.TrackingPing ping = PostPageTest.store().getTrackingPings().stream().filter(p -> p.event.equals("ballistic_count")).findFirst().get();
            // The ping's values carry the post's id under sequence_id.
            assertEquals(PostPageTest.post(PostPageTest.SUNSET).id, ping.values.get("sequence_id"));
        }
        // A second tap during the cooldown does nothing.
        tap(like);
        assertEquals("1", find(like, TextView.class).getText().toString());
        // The cooldown's alarm shows the template's local notification.
        android.app.AlarmManager alarms = (android.app.AlarmManager) page.getSystemService(android.content.Context.ALARM_SERVICE);
        // The alarm's PendingIntent targets GcmIntentService; the test starts that service with
        // the saved intent, as the alarm would.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        Intent started = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        org.robolectric.Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        android.app.NotificationManager nm = (android.app.NotificationManager) page.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification n = AppRun.waitFor(() -> shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0));
        assertEquals("Your votes are ready again", shadowOf(n).getContentText().toString());
        // After the cooldown the ring is full and the type takes a vote again.
        Thread.sleep(2000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(1f, ring(like), 0f);
        tap(like);
        assertEquals("2", find(like, TextView.class).getText().toString());

        // Opened again by another user: Carol's votes are shown; Alice's add up with them.
        ContentPage alices = reopen("alice@appserver.example", "alice123");
        AppRun.waitFor(() -> "2".equals(count(alices, "like")));
        // The cooldown started by the last like of the earlier session still holds on this device,
        // so the wait comes before voting.
        Thread.sleep(2000); // the cooldown of Carol's last like is the device's
        tap(button(alices, "like"));
        tap(button(alices, "laugh"));
        // Worked: two likes from the first user plus a like and a laugh from the second make 4
        // ballistic_count pings.
        AppRun.waitFor(() -> pings("ballistic_count") == 4);
        ContentPage carols = reopen("carol@appserver.example", "carol123");
        // Reopened as the first user: likes 2 + 1 = 3 and laughs 1.
        AppRun.waitFor(() -> "3".equals(count(carols, "like")) && "1".equals(count(carols, "laugh")));
    }

    /** Opens the post as a new start of the app does, signed in as the given user: no streams cached. */
    static ContentPage reopen(String email, String password) throws Exception {
        // Logs out and clears cached streams first, so the new page loads counts from the backend
        // rather than from memory.
        Model.getInstance().logout();
        PostPageTest.forgetStreams();
        return (ContentPage) PostPageTest.openPost(PostPageTest.home(email, password), PostPageTest.SUNSET);
    }

    /** The count shown on the page's vote button of the given name. */
    static String count(Activity page, String name) {
        VoteButtonView b = button(page, name);
        // null when the button has not appeared yet, so it can be polled.
        return b == null ? null : find(b, TextView.class).getText().toString();
    }

    /** The flying vote icons over the post's media. */
    static int flights(Activity page) {
        ViewGroup media = page.findViewById(R.id.media_container_parent);
        int n = 0;
        for (int i = 0; i < media.getChildCount(); i++) {
            // Flying icons are matched by simple class name among the direct children of the media
            // container.
            n += media.getChildAt(i).getClass().getSimpleName().equals("VoteFlightView") ? 1 : 0;
        }
        return n;
    }
}
