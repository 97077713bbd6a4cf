/*
 * Drives home's create button under Robolectric and checks the sheet it opens: its entries and
 * their order, closing it again, the screen or fragment each entry leads to, and what a signed-out
 * user gets instead. openSheet taps the button and polls until the sheet shows its last entry.
 * create builds on openSheet to tap one entry and then runs the main looper for a pause, so the
 * next screen has started before the caller checks. Each test gets its home activity from
 * PostPageTest.home, with an account or with nulls.
 */
package com.daltaro;

import static com.daltaro.PostPageTest.click;
import static com.daltaro.PostPageTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.creator.machinima.R;
import com.daltaro.activities.ModernLoginAndRegistrationPage;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.fragments.CreatePollFragment;
import com.daltaro.fragments.PublishTextOnlyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home's create button opens the create sheet, whose entries open the creation screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class CreateSheetTest {
    @After
    public void reset() throws Exception {
        // Runs PostPageTest's own after-test reset, so both classes leave the same state behind
        // for the next test.
        new PostPageTest().reset();
    }

    /** Taps home's create button and waits until the sheet lists its entries. */
    static View openSheet(Activity home) {
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.fab_add).performClick();
        // POLL is the last entry in the order asserted below, so once it shows the whole sheet is
        // shown; the decor view is returned only to give the poll a non-null result.
        return AppRun.waitFor(() -> AppRun.visibleText(home.findViewById(R.id.menu_container)).contains("POLL") ? root : null);
    }

    /** Opens the sheet and taps the entry with the given title. */
    static void create(Activity home, String entry) {
        create(home, entry, java.time.Duration.ofSeconds(1));
    }

    /** Opens the sheet, taps the entry, and lets the given time pass before the user's next tap. */
    static void create(Activity home, String entry, java.time.Duration pause) {
        openSheet(home);
        View v = AppRun.findText(home.findViewById(R.id.menu_container), entry);
        // The matched view is the entry's label; climbing to the direct child of the RecyclerView
        // reaches the row, and the row is what gets clicked.
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Moves the main looper's clock on by the pause so the entry's transition and any delayed
        // posts run; the short overload passes one second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(pause);
    }

    @Test
    public void openAndCloseTheSheet() throws Exception {
        Activity home = home("alice@appserver.example", "alice123");
        openSheet(home);
        String text = AppRun.visibleText(home.findViewById(R.id.menu_container));
        // The exact string fixes both the set and the order of entries; each shown text ends with
        // a newline.
        assertEquals("IMAGE\nVIDEO\nGIF\nTEXT\nPOLL\n", text);
        // A second tap on the same button toggles the sheet shut.
        home.findViewById(R.id.fab_add).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.menu_container).getVisibility());
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        Activity home = home("alice@appserver.example", "alice123");
        // Pairs of sheet entry and the workspaceMode extra expected on the started
        // WorkspaceActivity; the extra is compared through String.valueOf, so an enum value
        // matches by its name.
        String[][] workspaces = {{"IMAGE", "IMAGE_PUBLISH"}, {"VIDEO", "VIDEO_PUBLISH"}, {"GIF", "GIF_PUBLISH"}};
        for (String[] w : workspaces) {
            create(home, w[0]);
            // Takes the start off the shadow's queue, so each pass of the loop reads its own
            // entry's intent.
            android.content.Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(WorkspaceActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(w[1], String.valueOf(started.getSerializableExtra("workspaceMode")));
            // The sheet must be closed after each choice, or the next create's tap on the button
            // would close it instead of opening it.
            assertEquals(View.GONE, home.findViewById(R.id.menu_container).getVisibility());
        }
        create(home, "TEXT");
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof PublishTextOnlyFragment);
        // Back pops the text fragment, so the poll entry is chosen from home again.
        home.onBackPressed();
        create(home, "POLL");
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CreatePollFragment);
    }

    @Test
    public void signedOutUserIsAskedToSignInInstead() throws Exception {
        // A null account and password give a home with nobody signed in.
        Activity home = home(null, null);
        home.findViewById(R.id.fab_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.menu_container).getVisibility());
        android.content.Intent login = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Either outcome passes: a started login screen, or a dialog still showing when no screen
        // was started.
        assertTrue(login != null ? login.getComponent().getClassName().equals(ModernLoginAndRegistrationPage.class.getName())
            : org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
