/*
 * Tests a post's page reached from home's Recent tab, and holds helpers the other test classes
 * import. Each test signs in through the model, opens a seeded post through the Recent list's item
 * click, then drives the page with view clicks and checks both the views and the backend store,
 * whose collections are always read under the store's lock. View helpers walk the tree depth-first
 * to find shown views by exact text or by type; store helpers find seeded users and posts by name.
 * After each test, reset stops the backend, signs out and empties the model's cached streams, so
 * no state leaks into the next test.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.activities.ContentPage;
import com.daltaro.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A post's page (ContentPage) reached from home's Recent tab: counts, likes and comments. The
 * helpers here serve the other post-page test classes too.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp")
public class PostPageTest {
    /** Taps the shown text view with exactly this text. */
    static boolean click(View v, String text) {
        // A shown text view whose text equals the argument exactly is clicked and its performClick
        // result returned; buttons extend TextView, so button labels match too, while a hidden
        // match is skipped and the search goes on.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()) && v.isShown()) { return v.performClick(); }
        // Children are tried in order and the walk stops at the first one that clicks; false when
        // nothing matches, which lets callers retry inside waitFor.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Starts the app, signs in through the model's own login when an email is given, and opens home. */
    static Activity home(String email, String password) throws Exception {
        // Home is opened only after the optional login has finished, so it is built in the
        // signed-in state; a null email leaves it signed out.
        Intent next = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        if (email != null) {
            Model.getInstance().login(email, password);
            AppRun.waitFor(() -> Model.getInstance().isLoggedIn());
        }
        return AppRun.open(next);
    }

    /** On home's Recent tab, taps the post with the given name and opens the page it starts. */
    static <A extends Activity> A openPost(Activity home, String name) throws Exception {
        View root = home.getWindow().getDecorView();
        // Tapping the tab label switches home to the recent list, which is then polled for until a
        // shown list holds the post.
        click(root, "Recent");
        android.widget.ListView list = AppRun.waitFor(() -> listWith(root, name));
        // The row is searched again in the found list to get the adapter position; a fresh row
        // view from the adapter is passed as the clicked view, along with that position and the
        // adapter's id for it.
        int i = row(list, name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        // The click starts the post's page by intent; the generic return is cast at the caller, so
        // asking for the wrong page type fails there with a ClassCastException.
        return AppRun.open(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Returns the adapter position of the first item that is a Sequence with exactly this name, or
     * -1; items of other types are passed over.
     */
    private static int row(android.widget.ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.daltaro.model.Sequence && name.equals(((com.daltaro.model.Sequence) item).getName())) return i;
        }
        return -1;
    }

    /** The shown list holding the post. */
    private static android.widget.ListView listWith(View v, String name) {
        // A list counts only when shown and already holding the post, so waitFor keeps polling
        // while the list is hidden or not yet filled; the first such list in depth-first order
        // wins.
        if (v instanceof android.widget.ListView && v.isShown() && row((android.widget.ListView) v, name) >= 0) {
            return (android.widget.ListView) v;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.ListView l = listWith(((ViewGroup) v).getChildAt(i), name);
            if (l != null) return l;
        }
        return null;
    }

    /**
     * The stand-in and the app's model singleton outlive a test in this class's sandbox: each test
     * starts on a fresh seed, signed out, with no streams cached.
     */
    @org.junit.After
    public void reset() throws Exception {
        // The stopped backend's static reference is cleared so the next test does not reuse it.
        AppRun.backend().stop();
        AppRun.backend = null;
        // logout runs only when signed in, since the signed-out tests never logged in.
        if (Model.getInstance().isLoggedIn()) {
            Model.getInstance().logout();
        }
        forgetStreams();
    }

    /** Clears the streams the app's model keeps, as a new start of the app has none. */
    static void forgetStreams() throws Exception {
        // The model keeps its streams in a private map field named mStreams, reached by
        // reflection; renaming that field makes every test's reset throw NoSuchFieldException.
        java.lang.reflect.Field streams = Model.class.getDeclaredField("mStreams");
        streams.setAccessible(true);
        ((java.util.Map<?, ?>) streams.get(Model.getInstance())).clear();
    }

    static final String SUNSET = "Sunset #photo #sunset";

    /**
     * Callers lock on the returned store while reading it; the lock is reentrant, so helpers such
     * as post and user can be called inside another synchronized block on it.
     */
    static backend.Store store() {
        return AppRun.backend().store();
    }

    static backend.Store.User user(String name) {
        synchronized (store()) {
            // Matches by display name, the first match winning on duplicates; get() throws
            // NoSuchElementException when no user has the name.
            return store().getUsers().stream().filter(u -> u.name.equals(name)).findFirst().get();
        }
    }

    static backend.Store.Sequence post(String name) {
        synchronized (store()) {
            // Matches a post by its full name, hashtags included; get() throws when none has it.
            return store().getSequences().stream().filter(q -> q.name.equals(name)).findFirst().get();
        }
    }

    /** The comment list in the page's comment tray. */
    static android.widget.ListView comments(Activity page) {
        // The comment list is taken as the second child of the tray's content, so a change in that
        // layout's child order breaks this cast.
        ViewGroup content = page.findViewById(R.id.content_comment_slidingdrawer).findViewById(R.id.content);
        return (android.widget.ListView) content.getChildAt(1);
    }

    static android.widget.ListPopupWindow shownPopup() {
        android.widget.ListPopupWindow p = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow();
        // Null unless the latest popup is showing and has at least one row, so waitFor keeps
        // waiting through a popup that is open but still empty.
        return p != null && p.isShowing() && p.getListView().getCount() > 0 ? p : null;
    }

    static String text(Activity a) {
        return AppRun.visibleText(a.getWindow().getDecorView());
    }

    @Test
    public void viewAPostWithItsCountsAndComments() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        AppRun.waitFor(() -> comments(page).getCount() == 1);
        String text = text(page);
        // The seeded post has one comment and one like before the signed-in user acts.
        assertTrue(text, text.contains("1 COMMENT"));
        assertEquals("1", ((TextView) page.findViewById(R.id.likes_count)).getText().toString());
        assertEquals("Nice shot #photo", ((com.daltaro.model.Comment) comments(page).getItemAtPosition(0)).getText());
    }

    @Test
    public void likeAndUnlikeAPost() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        TextView likes = page.findViewById(R.id.likes_count);
        page.findViewById(R.id.like_icon).performClick();
        // Liking moves the count from the seeded 1 to 2 and unliking back to 1; the store's likers
        // are checked after each wait.
        AppRun.waitFor(() -> likes.getText().toString().equals("2"));
        String carol = user("Carol").id;
        synchronized (store()) {
            assertTrue(post(SUNSET).likers.contains(carol));
        }
        page.findViewById(R.id.like_icon).performClick();
        AppRun.waitFor(() -> likes.getText().toString().equals("1"));
        synchronized (store()) {
            assertFalse(post(SUNSET).likers.contains(carol));
        }
    }

    @Test
    public void postACommentWithAMention() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        EditText field = page.findViewById(R.id.comment);
        field.setText("Lovely @Ali");
        // The cursor is put at the end so the text after the @ is read as the partial mention that
        // opens the suggestion popup.
        field.setSelection(field.length());
        android.widget.ListPopupWindow popup = AppRun.waitFor(() -> shownPopup());
        popup.performItemClick(0);
        assertTrue(field.getText().toString(), field.getText().toString().contains("Alice"));
        page.findViewById(R.id.send_button).performClick();
        AppRun.waitFor(() -> comments(page).getCount() == 2);
        String text = text(page);
        assertTrue(text, text.contains("2 COMMENTS"));
        backend.Store.Comment c = lastComment(SUNSET);
        assertEquals(user("Carol").id, c.userId);
        // The picked mention is stored as @{user id:name}, so the store keeps the id next to the
        // shown name.
        assertEquals("Lovely @{" + user("Alice").id + ":Alice}", c.text);
    }

    @Test
    public void deletingTheLastLetterOfAMentionKeepsThePlainName() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        EditText field = page.findViewById(R.id.comment);
        field.setText("Lovely @Ali");
        field.setSelection(field.length());
        AppRun.waitFor(() -> shownPopup()).performItemClick(0);
        // end is just past the picked name's last letter: its index plus the five letters of the
        // full name.
        int end = field.getText().toString().indexOf("Alice") + 5;
        field.setSelection(end);
        field.getText().delete(end - 1, end);
        // Deleting one letter of the picked name turns it back into plain text: the other letters
        // and the space after them remain, without the @ or any mention markers.
        assertEquals("Lovely Alic ", field.getText().toString());
    }

    /** Taps the comment bar's attach button and answers the workspace it opens with a file of the stand-in's. */
    static void attach(ContentPage page, int button, String file, String mimeType) throws Exception {
        page.findViewById(button).performClick();
        // The attach button starts the workspace for a result; the test checks which activity was
        // requested and answers that request itself.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(com.daltaro.activities.WorkspaceActivity.class.getName(), started.intent.getComponent().getClassName());
        java.io.File media = new java.io.File(page.getCacheDir(), file);
        synchronized (store()) {
            // The media bytes come from the store's file map under the given name and are copied
            // into the page's cache dir so a file URI can point at them; a name not in the map
            // gives null and the write throws.
            java.nio.file.Files.write(media.toPath(), store().getFiles().get(file));
        }
        // Metadata registered for this exact path is what the app's MediaMetadataRetriever reads
        // back; images skip it.
        if (!mimeType.equals("image")) { // the device's decoder: a 64x64 clip of 2 ms with its middle frame
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(media.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(media.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(media.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2");
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(media.getAbsolutePath(), 1000, android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888));
        }
        // The result copies the started intent and adds the file URI as data and the kind as
        // mimeType.
        Intent result = new Intent(started.intent).putExtra("data", android.net.Uri.fromFile(media)).putExtra("mimeType", mimeType);
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /** The newest comment on the post. */
    static backend.Store.Comment lastComment(String post) {
        String id = post(post).id;
        synchronized (store()) {
            // reduce((a, b) -> b) keeps the last match in the store's list order, taken here as
            // the newest; get() throws when the post has no comments.
            return store().getComments().stream().filter(c -> c.sequenceId.equals(id)).reduce((a, b) -> b).get();
        }
    }

    @Test
    public void postCommentsWithAnAttachedImageAndGif() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        AppRun.waitFor(() -> comments(page).getCount() == 1);
        // The image file is named after the post's id; once the result arrives the media preview
        // square is shown.
        attach(page, R.id.activity_content_page_comment_image, "image_" + post(SUNSET).id + ".png", "image");
        assertTrue(page.findViewById(R.id.activity_content_page_media_square).isShown());
        page.findViewById(R.id.send_button).performClick();
        AppRun.waitFor(() -> comments(page).getCount() == 2);
        backend.Store.Comment image = lastComment(SUNSET);
        assertEquals("image", image.mediaType);
        assertTrue(image.mediaUrl, image.mediaUrl.endsWith(".png"));

        // A video of another seeded post is attached through the gif button; the comment is stored
        // as video with gifStyle set and the typed text as its caption.
        attach(page, R.id.activity_content_page_comment_gif, "video_" + post("Dance loop #gif #fun").id + ".mp4", "gif");
        ((EditText) page.findViewById(R.id.comment)).setText("On loop");
        page.findViewById(R.id.send_button).performClick();
        AppRun.waitFor(() -> comments(page).getCount() == 3);
        backend.Store.Comment gif = lastComment(SUNSET);
        assertEquals("On loop", gif.text);
        assertEquals("video", gif.mediaType);
        assertTrue(gif.gifStyle);
    }

    /** Long-presses the comment at the position and picks the action sheet's option. */
    static void commentAction(ContentPage page, int position, int option) {
        android.widget.ListView list = comments(page);
        // The long-press listener is called directly with a fresh row view, then the latest alert
        // dialog's item at option is clicked; idling the main looper runs what that choice posts.
        // For the author, 0 edits and 1 deletes; for others, 0 replies and 1 reports, as the tests
        // below use them.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void editOwnComment() throws Exception {
        ContentPage page = openPost(home("bob@appserver.example", "bob12345"), SUNSET);
        AppRun.waitFor(() -> comments(page).getCount() == 1);
        commentAction(page, 0, 0);
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View editor = edit.getWindow().getDecorView();
        EditText field = AppRun.waitFor(() -> find(editor, EditText.class));
        assertEquals("Nice shot #photo", field.getText().toString());
        field.setText("Nice shot, @Alice");
        click(editor, "Confirm");
        // The store holds the new text only after Confirm has gone through; the dialog is then
        // closed and the list row shows the edited text.
        AppRun.waitFor(() -> lastComment(SUNSET).text.equals("Nice shot, @Alice"));
        assertFalse(edit.isShowing());
        assertEquals("Nice shot, @Alice", ((com.daltaro.model.Comment) comments(page).getItemAtPosition(0)).getText());
        // Long-pressed again, the comment, now holding a mention, opens its actions; the user search it starts answers.
        commentAction(page, 0, 0);
        AppRun.waitFor(() -> shownPopup());
        // edit still refers to the dialog from the first long press, and it is showing again with
        // the saved text.
        assertTrue(edit.isShowing());
        assertEquals("Nice shot, @Alice", field.getText().toString());
    }

    @Test
    public void deleteOwnComment() throws Exception {
        ContentPage page = openPost(home("bob@appserver.example", "bob12345"), SUNSET);
        AppRun.waitFor(() -> comments(page).getCount() == 1);
        commentAction(page, 0, 1);
        // The list and the count change at once, before the store is updated; the store then keeps
        // the comment with removed set rather than dropping it.
        assertEquals(0, comments(page).getCount());
        assertTrue(text(page), text(page).contains("0 COMMENTS"));
        AppRun.waitFor(() -> lastComment(SUNSET).removed);
    }

    @Test
    public void replyToAComment() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        AppRun.waitFor(() -> comments(page).getCount() == 1);
        commentAction(page, 0, 0);
        EditText field = page.findViewById(R.id.comment);
        // Replying prefills the field with the author's name between zero-width spaces, plus a
        // trailing space; on send it becomes the @{id:name} mention form.
        assertEquals("\u200BBob\u200B ", field.getText().toString());
        field.append("agreed");
        page.findViewById(R.id.send_button).performClick();
        AppRun.waitFor(() -> comments(page).getCount() == 2);
        assertEquals("@{" + user("Bob").id + ":Bob} agreed", lastComment(SUNSET).text);
    }

    @Test
    public void reportAComment() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        AppRun.waitFor(() -> comments(page).getCount() == 1);
        commentAction(page, 0, 1);
        // Reporting adds the reader's id to the comment's flaggedBy and shows the flag_successful
        // toast.
        AppRun.waitFor(() -> lastComment(SUNSET).flaggedBy.contains(user("Carol").id));
        AppRun.waitFor(() -> page.getString(R.string.flag_successful).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void readCommentsPageByPage() throws Exception {
        String sunset = post(SUNSET).id, bob = user("Bob").id;
        synchronized (store()) {
            // Twenty-four added comments plus the seeded one make 25. The first page loads 20, and
            // selecting index 19, the last loaded row, loads the other 5; the seeded comment, the
            // oldest, ends at index 24, so the list runs newest first.
            for (int i = 1; i <= 24; i++) {
                store().addComment(sunset, bob, "Comment " + i);
            }
        }
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        android.widget.ListView list = comments(page);
        AppRun.waitFor(() -> list.getCount() == 20);
        assertTrue(text(page), text(page).contains("25 COMMENTS"));
        list.setSelection(19);
        AppRun.waitFor(() -> list.getCount() == 25);
        assertEquals("Nice shot #photo", ((com.daltaro.model.Comment) list.getItemAtPosition(24)).getText());
    }

    @Test
    public void openCommentMediaFullScreenAndClose() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), "Studio #photo");
        android.widget.ListView list = comments(page);
        AppRun.waitFor(() -> list.getCount() == 1);
        // The row is built from the adapter rather than taken from the list, and its last
        // clickable image is tapped to open the media fragment.
        View row = list.getAdapter().getView(0, null, list);
        clickable(row, android.widget.ImageView.class).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Fragment media = page.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(media), media instanceof com.daltaro.fragments.MediaFragment);
        android.widget.ImageView picture = (android.widget.ImageView) ((ViewGroup) media.getView()).getChildAt(0);
        AppRun.waitFor(() -> picture.getDrawable() != null);
        // Tapping the fragment's clickable image removes it, leaving the container empty; the
        // close button then finishes the page.
        clickable(media.getView(), android.widget.ImageView.class).performClick();
        assertTrue(page.getFragmentManager().findFragmentById(R.id.fragment_container) == null);
        page.findViewById(R.id.content_close_button).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEmptyCommentIsRefusedAndALongOneCut() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        EditText field = page.findViewById(R.id.comment);
        // A blank comment is refused with the incomplete_comment toast. Set to 300 letters, the
        // field keeps only 255, and exactly those 255 are stored.
        field.setText("   ");
        page.findViewById(R.id.send_button).performClick();
        assertEquals(page.getString(R.string.incomplete_comment), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        field.setText("x".repeat(300));
        assertEquals(255, field.length());
        page.findViewById(R.id.send_button).performClick();
        AppRun.waitFor(() -> lastComment(SUNSET).text.equals("x".repeat(255)));
    }

    @Test
    public void actingWhileSignedOutAsksToSignIn() throws Exception {
        ContentPage page = openPost(home(null, null), SUNSET);
        // A bare ACTION_UP touch on the comment field is enough to send a signed-out user to the
        // login page.
        page.findViewById(R.id.comment).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        Intent login = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(com.daltaro.activities.ModernLoginAndRegistrationPage.class.getName(), login.getComponent().getClassName());
        page.findViewById(R.id.like_icon).performClick();
        android.widget.ListView list = comments(page);
        AppRun.waitFor(() -> list.getCount() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // The comment long-press also starts login, and the like tap leaves the post with its
        // single seeded liker.
        assertEquals(login.getComponent(), shadowOf(page.getApplication()).getNextStartedActivity().getComponent());
        synchronized (store()) {
            assertEquals(1, post(SUNSET).likers.size());
        }
    }

    /** The last shown view of the type under v that has a click listener. */
    static <V extends View> V clickable(View v, Class<V> type) {
        // Children are searched last to first and before the view itself, so the deepest,
        // last-drawn match wins; visibility is checked only on the match itself, not on its
        // parents.
        if (v instanceof ViewGroup) for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
            V found = clickable(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return type.isInstance(v) && v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE ? type.cast(v) : null;
    }

    static <V extends View> V find(View v, Class<V> type) {
        // Pre-order depth-first: the view itself is tried before its children, and isShown also
        // requires every ancestor to be visible.
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
