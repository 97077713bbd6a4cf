/*
 * Edits the signed-in user's profile from the profile screen's edit dialog, then checks the
 * backend store and the profile screen. Each test opens home signed out, signs in through the
 * model, and opens the profile through the toolbar button; store, dialog, field, tap and screen
 * come in through the static import of LoginUi. The new photo is supplied by answering the
 * workspace's result request with a PNG written to a temp file. After each test the post-page
 * reset stops the backend and signs out.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.creator.machinima.R;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.model.Model;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    @After
    public void reset() throws Exception {
        new PostPageTest().reset();
    }

    /** Clicks the profile photo: the shown clickable image framed on its own. */
    static boolean tapImage(View v) {
        // The photo is found by shape: a clickable ImageView that is the only child of a
        // FrameLayout; the first one in depth-first order is clicked.
        if (v instanceof ImageView && v.isClickable() && v.getParent() instanceof FrameLayout
            && ((ViewGroup) v.getParent()).getChildCount() == 1) return v.performClick();
        // Only visible groups are descended into, so images under hidden groups are skipped; the
        // image itself is not checked for visibility.
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapImage(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Test
    public void editNameLocationAboutAndPhotoFromTheProfile() throws Exception {
        Activity home = AppRun.open(AppRun.launch(new Intent(Intent.ACTION_MAIN)));
        Model.getInstance().login("carol@appserver.example", "carol123");
        AppRun.waitFor(() -> Model.getInstance().isLoggedIn());
        home.findViewById(R.id.tb_profile).performClick();
        Activity profile = AppRun.open(shadowOf(home).getNextStartedActivity());
        tap(profile, profile.getString(R.string.edit_profile));
        // The dialog opens with its title and Save button followed by the seeded name, location
        // and about text.
        assertTrue(AppRun.visibleText(dialog()).startsWith("Edit Profile\nSave\nCarol\nOslo\nWords"));
        // The old image reference is read before the photo is picked, so the check below can show
        // the upload replaced it.
        String avatar = store().userByEmail("carol@appserver.example").profileImage;
        // The photo: the camera screen answers with a picture file.
        tapImage(dialog());
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(WorkspaceActivity.class.getName(), camera.intent.getComponent().getClassName());
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40x40 PNG is written so the app receives a picture it can decode.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Uri.fromFile(picture)));
        AppRun.waitFor(() -> true);
        field(dialog(), "Name").setText("Carol B");
        field(dialog(), "Location").setText("Bergen");
        field(dialog(), "Tell us about yourself").setText("Short stories");
        tap(dialog(), profile.getString(R.string.save));
        // Saving is taken as done once no dialog that was shown is still showing.
        AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        synchronized (store()) {
            Store.User carol = store().userByEmail("carol@appserver.example");
            assertEquals("Carol B", carol.name);
            assertEquals("Bergen", carol.location);
            assertEquals("Short stories", carol.tagline);
            assertTrue(carol.profileImage, !avatar.equals(carol.profileImage));
        }
        // The profile screen then shows the new name, location and about text in that order.
        assertTrue(screen(profile).contains("Carol B\nBergen\nShort stories"));
    }

    @Test
    public void saveAnEditWithoutAProfilePicture() throws Exception {
        Activity home = AppRun.open(AppRun.launch(new Intent(Intent.ACTION_MAIN)));
        synchronized (store()) {
            store().userByEmail("carol@appserver.example").profileImage = null; // as a sign-up that skipped the picture
        }
        Model.getInstance().login("carol@appserver.example", "carol123");
        AppRun.waitFor(() -> Model.getInstance().isLoggedIn());
        home.findViewById(R.id.tb_profile).performClick();
        Activity profile = AppRun.open(shadowOf(home).getNextStartedActivity());
        tap(profile, profile.getString(R.string.edit_profile));
        field(dialog(), "Location").setText("Bergen");
        tap(dialog(), profile.getString(R.string.save));
        // With no profile image in the store, saving only a new location still reaches the store.
        AppRun.waitFor(() -> "Bergen".equals(store().userByEmail("carol@appserver.example").location));
    }
}
