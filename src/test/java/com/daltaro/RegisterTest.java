/*
 * Drives email sign-up from the home screen: email and password, name, a profile picture returned
 * by the camera screen, and then suggested creators to follow. The first test checks what the
 * backend store holds for the new user at the end. The second test leaves the app right after each
 * Next and comes back once the backend has answered, checking that the flow still moves on. Screen
 * helpers come from LoginUi through the static import, and @After hands cleanup to PostPageTest's
 * reset.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.activities.ModernLoginAndRegistrationPage;
import com.daltaro.activities.WorkspaceActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @After
    public void reset() throws Exception {
        new PostPageTest().reset();
    }

    @Test
    public void registerWithEmailThenNamePhotoAskAndSuggestedUsers() throws Exception {
        Activity login = loginFromHome();
        tap(login, "Sign up with Email");
        assertTrue(screen(login), screen(login).contains("Sign up with your email"));
        type(login, R.id.enter_email, "dana@appserver.example");
        type(login, R.id.enter_password, "dana1234");
        tap(login, "Next");
        AppRun.waitFor(() -> login.findViewById(R.id.enter_name));
        assertTrue(screen(login).contains("What should we call you?"));
        // Tapping Next with an empty name keeps the step and sets the empty-name prompt as the
        // field's error.
        tap(login, "Next");
        assertEquals(login.getString(R.string.modreg_enter_name_prompt_empty),
            String.valueOf(((EditText) login.findViewById(R.id.enter_name)).getError()));
        type(login, R.id.enter_name, "Dana");
        tap(login, "Next");
        AppRun.waitFor(() -> login.findViewById(R.id.take_picture));
        assertTrue(screen(login).contains("Add a profile picture"));
        // The camera screen answers with a picture, which the step shows and then uploads.
        login.findViewById(R.id.take_profile_container).performClick();
        // The picture step opens WorkspaceActivity for a result; the test plays its answer.
        ShadowActivity.IntentForResult camera = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(WorkspaceActivity.class.getName(), camera.intent.getComponent().getClassName());
        // A 40×40 PNG is written to a temp file, and its file Uri goes back as the "data" extra.
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(login).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Uri.fromFile(picture)));
        AppRun.waitFor(() -> true);
        tap(login, "Next");
        AppRun.waitFor(() -> find(login.getWindow().getDecorView(), "Alice"));
        assertTrue(screen(login).contains("Follow some creators"));
        // Follow the first two suggested, then unfollow the second.
        ViewGroup list = login.findViewById(R.id.fragment_suggested_users_list);
        // The first suggested user's name is kept so the test can check later that this is the
        // follow that remains.
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.adapter_suggested_user_name)).getText().toString();
        list.getChildAt(0).findViewById(R.id.adapter_suggested_users_follow).performClick();
        list.getChildAt(1).findViewById(R.id.adapter_suggested_users_follow).performClick();
        Store.User dana = store().userByEmail("dana@appserver.example");
        // Both follows must reach the store before the second one is undone, or the final count
        // would say nothing about the unfollow.
        AppRun.waitFor(() -> { synchronized (store()) { return store().followedBy(dana.id).size() == 2; } });
        list.getChildAt(1).findViewById(R.id.adapter_suggested_users_follow).performClick();
        tap(login, "Done");
        assertTrue(login.isFinishing());
        // The wait lasts until a follow/remove request reaches the backend, so the assertions
        // below see the unfollow.
        AppRun.waitFor(() -> { synchronized (store()) {
            return store().getRequests().stream().anyMatch(r -> r.getPath().contains("follow/remove")); } });
        synchronized (store()) {
            assertEquals("Dana", dana.name);
            assertEquals("dana1234", dana.password);
            assertTrue(dana.profileImage != null);
            // Two follows minus one unfollow leaves exactly one, to the first suggested user.
            assertEquals(1, store().followedBy(dana.id).size());
            assertEquals(first, store().user(store().followedBy(dana.id).get(0)).name);
        }
    }

    @Test
    public void stepsSavedWhileTheAppIsAwayMoveOnOnReturn() throws Exception {
        home = AppRun.open(launch());
        home.findViewById(R.id.tb_inbox).performClick();
        // The login page started by the inbox tap is rebuilt through a controller so the test can
        // pause, stop and restart it.
        ActivityController<ModernLoginAndRegistrationPage> page = Robolectric.buildActivity(
            ModernLoginAndRegistrationPage.class, started(ModernLoginAndRegistrationPage.class)).setup().visible();
        Activity login = page.get();
        tap(login, "Sign up with Email");
        type(login, R.id.enter_email, "erin@appserver.example");
        type(login, R.id.enter_password, "erin1234");
        tap(login, "Next");
        AppRun.waitFor(() -> login.findViewById(R.id.enter_name));
        type(login, R.id.enter_name, "Erin");
        // The backend answers this step by saving the name Erin on the user.
        nextWhileAway(page, () -> { synchronized (store()) { return "Erin".equals(store().userByEmail("erin@appserver.example").name); } });
        AppRun.waitFor(() -> login.findViewById(R.id.take_picture));
        login.findViewById(R.id.take_profile_container).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(login).getNextStartedActivityForResult();
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(login).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Uri.fromFile(picture)));
        // This step's answer is the stored profile image.
        nextWhileAway(page, () -> { synchronized (store()) { return store().userByEmail("erin@appserver.example").profileImage != null; } });
        AppRun.waitFor(() -> find(login.getWindow().getDecorView(), "Alice"));
    }

    /** Taps Next and leaves the app at once; the step's answer comes while it is away, then the user returns. */
    static void nextWhileAway(ActivityController<?> page, java.util.function.Supplier<Boolean> answered) throws Exception {
        // The "Next" label may not take clicks itself, so the loop climbs to its nearest clickable
        // ancestor.
        View next = find(page.get().getWindow().getDecorView(), "Next");
        while (!next.isClickable()) next = (View) next.getParent();
        next.performClick();
        // Pausing, stopping and saving state here matches the user leaving the app right after the
        // tap.
        page.pause().stop().saveInstanceState(new Bundle());
        AppRun.waitFor(answered);
        // The extra half second gives the app time to handle the answer while the page is still
        // stopped.
        Thread.sleep(500);
        AppRun.waitFor(() -> true);
        // The caller then waits for the following step's view to show that the saved step moved on
        // after the return.
        page.restart().resume();
    }
}
