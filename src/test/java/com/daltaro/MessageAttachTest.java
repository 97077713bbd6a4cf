/*
 * Checks that a photo picked through the workspace is sent as an image message. The conversation's
 * camera button opens a choice dialog, and its second item starts the workspace for a result. The
 * test answers that request itself with a small PNG file, sends with empty text, and reads the
 * newly stored message.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltaro.activities.WorkspaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MessageAttachTest {
    @Test
    public void attachesAPhotoPickedInTheWorkspaceToAMessage() throws Exception {
        Activity inbox = InboxTest.inbox(InboxTest.home("alice@appserver.example", "alice123"));
        ListView messages = InboxTest.openConversation(inbox);
        AppRun.waitFor(() -> messages.getAdapter().getCount() > 0);
        // The camera button beside the message field, then "photo" in the choice dialog.
        EditText field = InboxTest.find(InboxTest.root(inbox), EditText.class, e -> true);
        // The camera button is matched by sharing the text field's parent, not by id.
        InboxTest.find(InboxTest.root(inbox), ImageView.class, i -> i.getParent() == field.getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // getNextStartedActivityForResult removes the request, so the intent kept here is the one
        // answered below.
        ShadowActivity.IntentForResult asked = AppRun.waitFor(() -> shadowOf(inbox).getNextStartedActivityForResult());
        assertEquals(WorkspaceActivity.class.getName(), asked.intent.getComponent().getClassName());

        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 4 by 4 ARGB bitmap compressed to PNG gives a real image file; its pixels are never
            // checked.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result passes the file URI under data and the type under mimeType.
        Intent picked = new Intent().putExtra("data", Uri.fromFile(photo)).putExtra("mimeType", "image/png");
        // receiveResult hands the result to the inbox as if the workspace had finished with OK.
        shadowOf(inbox).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        // Counted after the attachment and before sending, so exactly one new message is expected.
        int before = InboxTest.messageCount();
        // Empty text here must still produce a message because a photo is attached, unlike the
        // blank send in MessageSendTest.
        InboxTest.send(inbox, "");
        AppRun.waitFor(() -> InboxTest.messageCount() == before + 1);
        // The store is held locked while read, as every Store read in these tests does.
        synchronized (InboxTest.store()) {
            // Index before is the first message added after the count, so it is the one just sent.
            Store.Message m = InboxTest.store().getMessages().get(before);
            assertEquals("image", m.mediaType);
            assertNotNull(m.mediaUrl);
        }
    }
}
