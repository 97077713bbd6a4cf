/*
 * Drives the create workspace end to end under Robolectric. Each test signs in on home, opens an
 * entry of the create sheet, picks or makes media, edits it, fills the publish dialog and then
 * reads the backend store for the post, its upload fields, shares or file sizes. Device media is
 * faked in three layers: DeviceMedia answers media store queries with files the test wrote,
 * decodable registers metadata, tracks and playback for a path, and the camera and recorder
 * shadows replace the hardware. Helpers poll through AppRun.waitFor while idling the main looper
 * in small steps, and every store read holds the store's monitor.
 */
package com.daltaro;

import static com.daltaro.PostPageTest.home;
import static com.daltaro.PostPageTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.creator.machinima.R;
import com.daltaro.activities.WorkspaceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Image, video and GIF posts made in the workspace opened from home's create sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class WorkspaceTest {
    /**
     * Runs PostPageTest's teardown after every test, the same one WelcomeTest uses.
     */
    @After
    public void reset() throws Exception {
        new PostPageTest().reset();
    }

    /** The device's media store for a test: image and video rows pointing at files the test wrote. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; have sets these before
         * registering it, and null means no row of that kind.
         */
        static File image, video;

        static void have(File image, File video) {
            DeviceMedia.image = image;
            DeviceMedia.video = video;
            // Registers under the media store's authority, so the app's MediaStore queries reach
            // this class.
            Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With no projection the cursor uses the four default columns; the row below always
            // holds four values in that order, so a requested projection must have four columns
            // too.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_id", "_data", "datetaken", "mime_type"});
            // Any uri whose path mentions video reads the video file, all others the image; for
            // example a video uri after have(photo, null) gives an empty cursor.
            File file = uri.getPath().contains("video") ? video : image;
            // A selection argument narrows the match: the row appears only when the first argument
            // equals the file's absolute path.
            if (file != null && (args == null || args[0].equals(file.getAbsolutePath()))) {
                // The id is always 1 and the date 1000; the type comes from the name, so video()
                // files read video/mp4 and photo() files image/png.
                cursor.addRow(new Object[] {1L, file.getAbsolutePath(), 1000L, file.getName().endsWith(".mp4") ? "video/mp4" : "image/png"});
            }
            return cursor;
        }

        /**
         * Only queries are answered; the write methods change nothing and report no rows or uri.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The device camera Robolectric provides, with a frame: its own takePicture hands the app
     * empty JPEG data, so this one hands over the picture a camera would have taken.
     */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class FramedCamera extends org.robolectric.shadows.ShadowCamera {
        @org.robolectric.annotation.RealObject private android.hardware.Camera real;

        @org.robolectric.annotation.Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                                   android.hardware.Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called, synchronously, with a 48 by 64 frame encoded at
            // quality 90; shutter and raw are never called.
            Bitmap frame = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFF22AA44);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Passes the real Camera this shadow is bound to, as a device's callback would receive
            // it.
            jpeg.onPictureTaken(out.toByteArray(), real);
        }

        /** The device's one back camera. */
        static void install() {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
            // addCameraInfo is ShadowCamera's static registry, so this id 0 back camera is also
            // seen when BusyCamera is the shadow; each camera test calls this before the camera
            // screen opens.
            addCameraInfo(0, info);
        }
    }

    /** The device's camera, held by another app. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class BusyCamera extends org.robolectric.shadows.ShadowCamera {
        @org.robolectric.annotation.Implementation
        protected static android.hardware.Camera open(int id) {
            // Camera.open reports a failure to connect with a RuntimeException, which this raises
            // for every id.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** A recorder that cannot start. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class FailingRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
        @org.robolectric.annotation.Implementation
        @Override
        protected void start() {
            // Every start throws, so each recording attempt fails as it begins.
            throw new IllegalStateException("start failed");
        }
    }

    /** A photo on the device, as its camera would have saved it. */
    static File photo() throws Exception {
        // A real 64 by 48 PNG in a temp file; the stream is closed before returning, so the file
        // is complete when the gallery reads it.
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A video on the device, as its camera would have saved it: Robolectric decodes no video, so
     * its metadata, tracks and playback are handed to the retriever, extractor and player.
     */
    static File video() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        // One byte gives the file existence and a size; nothing decodes its contents, since
        // decodable keys everything on the absolute path.
        java.nio.file.Files.write(file.toPath(), new byte[] {1});
        decodable(file);
        return file;
    }

    /** Hands the retriever, extractor and player what the device would read from the video file. */
    static void decodable(File file) {
        // Every registration is keyed by this absolute path, so the app must open the file by that
        // same path to find them.
        String path = file.getAbsolutePath();
        // Duration 8000 ms and a 320 by 180 frame; a test may overwrite a key afterwards, as the
        // trim and unknown-size tests do.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(path);
        // The picture track carries 4 bytes and the audio track 2, so an upload's size shows which
        // tracks were copied: 4 means the picture alone.
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(source, android.media.MediaFormat.createVideoFormat("video/avc", 320, 180), new byte[] {7, 7, 7, 7});
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(source, android.media.MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[] {9, 9});
        // This player setting is global, not tied to this path: every later player prepares an
        // 8000 ms clip after 100 ms.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(8000, 100));
    }

    /** Taps the video editor's publish and returns the publish dialog it leads to. */
    static Dialog publishVideo(WorkspaceActivity ws) {
        // Polls in 20 ms steps of looper time until the editor has laid out its publish button.
        View publish = AppRun.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return ws.findViewById(R.id.fragment_publish_publish);
        });
        // A further second of looper time runs the editor's queued work before the tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        publish.performClick();
        return AppRun.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // Yields null until a dialog is showing.
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null;
        });
    }

    /** Opens the create sheet entry and the workspace it starts. */
    static WorkspaceActivity workspace(Activity home, String entry) throws Exception {
        // The workspace is started for a result, so its intent comes from the for-result queue;
        // the cancel test checks that result.
        CreateSheetTest.create(home, entry);
        return AppRun.open(shadowOf(home).getNextStartedActivityForResult().intent);
    }

    /**
     * Depth-first search in layout order that checks a parent before its children and returns the
     * first shown view of the type passing the test, or null. isShown also requires every ancestor
     * to be visible, so children of a hidden group are walked but never returned.
     */
    static <V extends View> V find(View v, Class<V> type, java.util.function.Predicate<V> wanted) {
        if (type.isInstance(v) && v.isShown() && wanted.test(type.cast(v))) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type, wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** The newest post in the stand-in's store with this name, or null. */
    static backend.Store.Sequence posted(String name) {
        synchronized (store()) {
            // reduce keeps the last match, so with several posts of one name the latest in the
            // list wins; no match gives null.
            return store().getSequences().stream().filter(s -> name.equals(s.name)).reduce((a, b) -> b).orElse(null);
        }
    }

    /** Opens the workspace from the sheet's IMAGE entry and picks the device's photo in its gallery. */
    static WorkspaceActivity pickImage(Activity home) throws Exception {
        WorkspaceActivity ws = workspace(home, "IMAGE");
        // Waits for the first gallery cell before tapping it; the idle after the click runs
        // whatever the pick posted to the main looper.
        AppRun.waitFor(() -> ws.findViewById(R.id.adapter_gallery_image_1) != null);
        ws.findViewById(R.id.adapter_gallery_image_1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ws;
    }

    /** Taps the editor's Done and returns the publish dialog it opens. */
    static Dialog done(WorkspaceActivity ws) {
        // The assert stops the test if the click helper reports false, instead of waiting for a
        // dialog.
        assertTrue(PostPageTest.click(ws.getWindow().getDecorView(), ws.getString(R.string.done)));
        return AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void pickFromTheGalleryAddAMemeAndPublishWithCaptionAndShares() throws Exception {
        DeviceMedia.have(photo(), null);
        // Registers a package under that name before home opens, using the minimal record
        // packageInfo builds.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo("com.twitter.android"));
        Activity home = home("alice@appserver.example", "alice123");
        // Twitter and Facebook credentials are set before the dialog opens; the share records must
        // carry exactly these tokens.
        AppToolkit.getInstance().getPreferences().setTwitterToken("tw-token");
        AppToolkit.getInstance().getPreferences().setSecretToken("tw-secret");
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("fb-token", java.util.Arrays.asList("publish_actions")));
        WorkspaceActivity ws = pickImage(home);
        View root = ws.getWindow().getDecorView();
        // The editor: meme overlay, its text, then Done.
        ListView types = find(root, ListView.class, l -> l.getAdapter().getCount() == 3 && l.getAdapter().getItem(1).toString().contains("meme"));
        types.performItemClick(types.getChildAt(1), 1, 1);
        EditText text = find(root, EditText.class, e -> true);
        text.setText("Blue sky");
        // The overlay shows the typed text upper-cased; on failure the message lists all visible
        // text.
        assertTrue(AppRun.visibleText(root), AppRun.visibleText(root).contains("BLUE SKY"));
        Dialog dialog = done(ws);
        ((EditText) dialog.findViewById(R.id.content_publish_confirm_dialog_caption)).setText("Blue sky #meme");
        ((android.widget.ToggleButton) dialog.findViewById(R.id.twitter_toggle)).performClick();
        ((android.widget.ToggleButton) dialog.findViewById(R.id.facebook_toggle)).performClick();
        // Publishing finishes the workspace at once, before the post reaches the store.
        dialog.findViewById(R.id.content_publish_confirm_dialog_publish_button).performClick();
        assertTrue(ws.isFinishing());
        backend.Store.Sequence post = AppRun.waitFor(() -> posted("Blue sky #meme"));
        assertEquals(com.daltaro.model.MediaUpload.MEDIA_TEXT_TOOL_TYPE_MEME, post.uploadFields.get("text_tool_type"));
        synchronized (store()) {
            // Both toggles were turned on, and this post's shares list facebook before twitter,
            // each with the token set above.
            assertEquals("[facebook fb-token, twitter tw-token]", store().getShares().stream().filter(sh -> sh.sequenceId.equals(post.id))
                .map(sh -> sh.network + " " + sh.accessToken).collect(java.util.stream.Collectors.toList()).toString());
        }
        // Home's Recent tab lists the new post by its caption.
        PostPageTest.click(home.getWindow().getDecorView(), "Recent");
        AppRun.waitFor(() -> AppRun.visibleText(home.getWindow().getDecorView()).contains("Blue sky #meme"));
    }

    @Test
    public void captionOverTheLimitIsCutAndCancellingPublishesNothing() throws Exception {
        DeviceMedia.have(photo(), null);
        Activity home = home("alice@appserver.example", "alice123");
        // Counted before the workspace opens, so any post it made would raise the count.
        int posts;
        synchronized (store()) {
            posts = store().getSequences().size();
        }
        WorkspaceActivity ws = pickImage(home);
        Dialog dialog = done(ws);
        EditText caption = dialog.findViewById(R.id.content_publish_confirm_dialog_caption);
        // A fresh char array is all zero and replace turns each of the 300 into a; the field keeps
        // 255 of them.
        caption.setText(new String(new char[300]).replace('\0', 'a'));
        assertEquals(255, caption.getText().length());
        // Back out of the dialog, the editor and the gallery.
        dialog.onBackPressed();
        // Runs the dialog's dismissal before the editor's back button is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first shown TopBar in the window belongs to the editor; its back button returns to
        // the gallery.
        find(ws.getWindow().getDecorView(), com.daltaro.view.TopBar.class, t -> true).getBackButton().performClick();
        ws.findViewById(R.id.fragment_gallery_close).performClick();
        assertTrue(ws.isFinishing());
        // Backing out reports RESULT_CANCELED to home.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ws).getResultCode());
        // Half a second of wall time for any background upload to reach the store before the count
        // is compared.
        Thread.sleep(500);
        synchronized (store()) {
            assertEquals(posts, store().getSequences().size());
        }
    }

    @Test
    public void searchPreviewAndPublishAGif() throws Exception {
        // The device's player plays the preview: an 8 s video.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(8000, 100));
        Activity home = home("alice@appserver.example", "alice123");
        WorkspaceActivity ws = workspace(home, "GIF");
        View root = ws.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView list = ws.findViewById(R.id.fragment_gifsearch_list);
        // More than one item means the trending results have loaded; their adapter is kept so the
        // search's replacement can be spotted.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        Object trending = list.getAdapter();
        EditText search = ws.findViewById(R.id.search_field);
        search.setText("dance");
        // Sends the keyboard's search action, as the search key would.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The search replaces the adapter, and two laid-out children mean its results are shown.
        AppRun.waitFor(() -> list.getAdapter() != trending && list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // True once the store has recorded a request for the search path with this query and page
        // segment, for example dance/2 for page 2.
        java.util.function.Predicate<String> asked = p -> { synchronized (store()) { return store().getRequests().stream().anyMatch(r -> r.getPath().equals("/api/image/gif_search/" + p + "/20")); } };
        AppRun.waitFor(() -> asked.test("dance/2"));
        // Half a second of wall time for that page's answer before the field is edited.
        Thread.sleep(500);
        // Edited but not searched: the next page is still the searched query's.
        search.setText("cat");
        // Tapping the GIF previews it; Next takes it.
        list.getChildAt(1).findViewById(R.id.image_a).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The adapter grew from 2 to 3 items after the page 2 request.
        assertEquals(3, list.getAdapter().getItemCount());
        AppRun.waitFor(() -> asked.test("dance/3"));
        ws.findViewById(R.id.next_container).performClick();

        // The device's download manager fetches the GIF's video and tells the app.
        android.app.DownloadManager downloads = (android.app.DownloadManager) ws.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Scans ids 0 to 8 for the first request the app queued; none found gives null.
        long id = AppRun.waitFor(() -> java.util.stream.LongStream.range(0, 9).boxed().filter(i -> shadowOf(downloads).getRequest(i) != null).findFirst().orElse(null));
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        // Writes three bytes where the app asked the download to land, since Robolectric's manager
        // fetches nothing.
        java.nio.file.Files.write(new File(request.getDestination().getPath()).toPath(), new byte[] {1, 2, 3});
        // The completion broadcast carries the same id, which lets the app go on to the publish
        // dialog.
        ws.sendBroadcast(new android.content.Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Dialog dialog = AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        ((EditText) dialog.findViewById(R.id.content_publish_confirm_dialog_caption)).setText("Dancing again #gif");
        dialog.findViewById(R.id.content_publish_confirm_dialog_publish_button).performClick();
        backend.Store.Sequence post = AppRun.waitFor(() -> posted("Dancing again #gif"));
        // The post is GIF style and records search as its source.
        assertTrue(post.gifStyle);
        assertEquals("search", post.uploadFields.get("source"));
        PostPageTest.click(home.getWindow().getDecorView(), "Recent");
        AppRun.waitFor(() -> AppRun.visibleText(home.getWindow().getDecorView()).contains("Dancing again #gif"));
    }

    @Test
    public void pickAVideoFromTheGalleryAndPublishIt() throws Exception {
        DeviceMedia.have(null, video());
        Activity home = home("alice@appserver.example", "alice123");
        WorkspaceActivity ws = workspace(home, "VIDEO");
        AppRun.waitFor(() -> ws.findViewById(R.id.adapter_gallery_image_1) != null);
        ws.findViewById(R.id.adapter_gallery_image_1).performClick();
        Dialog dialog = publishVideo(ws);
        ((EditText) dialog.findViewById(R.id.content_publish_confirm_dialog_caption)).setText("My clip #video");
        dialog.findViewById(R.id.content_publish_confirm_dialog_publish_button).performClick();
        backend.Store.Sequence post = AppRun.waitFor(() -> posted("My clip #video"));
        // A gallery video posts as ugc_video with library as its source.
        assertEquals("ugc_video", post.category);
        assertEquals("library", post.uploadFields.get("source"));
        PostPageTest.click(home.getWindow().getDecorView(), "Recent");
        AppRun.waitFor(() -> AppRun.visibleText(home.getWindow().getDecorView()).contains("My clip #video"));
    }

    @Test
    public void makeAGifFromAGalleryVideo() throws Exception {
        DeviceMedia.have(null, video());
        Activity home = home("alice@appserver.example", "alice123");
        WorkspaceActivity ws = workspace(home, "GIF");
        // Goes from the GIF search screen to the device gallery.
        ws.findViewById(R.id.fragment_gifsearch_gallery_button).performClick();
        AppRun.waitFor(() -> ws.findViewById(R.id.adapter_gallery_image_1) != null);
        ws.findViewById(R.id.adapter_gallery_image_1).performClick();
        Dialog dialog = publishVideo(ws);
        ((EditText) dialog.findViewById(R.id.content_publish_confirm_dialog_caption)).setText("Loop #gif");
        dialog.findViewById(R.id.content_publish_confirm_dialog_publish_button).performClick();
        backend.Store.Sequence post = AppRun.waitFor(() -> posted("Loop #gif"));
        assertTrue(post.gifStyle);
        // Reads the newest upload: a media_data size of 4 equals the picture track decodable gave,
        // with the 2-byte audio track left out.
        synchronized (store()) {
            // The GIF is the video's picture track alone, as the trimmer copied it.
            assertEquals(4, store().getUploads().get(store().getUploads().size() - 1).fileSizes.get("media_data").intValue());
        }
    }

    @Test
    @Config(shadows = VideoTrimmerTest.TimedExtractor.class)
    public void trimAGalleryVideoAndPublishTheCut() throws Exception {
        // An 8.5 s video's picture track: samples every 0.5 s, 0 s .. 8.5 s, key frames at 0 s and 4 s.
        VideoTrimmerTest.TimedExtractor.flags = new int[18];
        // Indices 0 and 8 at 0.5 s spacing are 0 s and 4 s, the only sync samples; the other 16
        // entries stay 0.
        VideoTrimmerTest.TimedExtractor.flags[0] = VideoTrimmerTest.TimedExtractor.flags[8] = android.media.MediaExtractor.SAMPLE_FLAG_SYNC;
        File clip = video();
        // Replaces the 8000 ms duration video() set with 8500 ms, so the timeline spans the 8.5 s
        // track.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "8500");
        DeviceMedia.have(null, clip);
        Activity home = home("alice@appserver.example", "alice123");
        WorkspaceActivity ws = workspace(home, "VIDEO");
        AppRun.waitFor(() -> ws.findViewById(R.id.adapter_gallery_image_1) != null);
        ws.findViewById(R.id.adapter_gallery_image_1).performClick();
        // Once the timeline is laid out, the handle stands at the right end: the whole video.
        int screen = VictoriousHelper.getDisplaySize(ws).x;
        View handle = AppRun.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            View h = ws.findViewById(R.id.fragment_publish_video_seek_bar);
            // The handle counts as placed once it has a width and sits in the right half of the
            // screen.
            return h != null && h.getWidth() > 0 && h.getX() > screen / 2 ? h : null;
        });
        // The preview loops the trim window: frames follow the clock, else an idle plays the loop on and on.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Drag the handle to 7.75 s and let go: less than 0.3 s short of the whole seconds, but not of the end.
        float x = screen * 7750f / 8500;
        // Only a move and an up go to the handle, both at y 5; with a 360-pixel screen, for
        // example, x is 360 × 7750 / 8500 ≈ 328.2.
        for (int action : new int[] {android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            handle.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, action, x, 5, 0));
        }
        // The handle's centre must sit within half a pixel of where it was let go.
        assertEquals(x, handle.getX() + handle.getWidth() / 2, 0.5f);
        Dialog dialog = publishVideo(ws);
        ((EditText) dialog.findViewById(R.id.content_publish_confirm_dialog_caption)).setText("The cut #video");
        dialog.findViewById(R.id.content_publish_confirm_dialog_publish_button).performClick();
        backend.Store.Sequence post = AppRun.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return posted("The cut #video");
        });
        // did_trim is true because the cut is shorter than the whole video.
        assertEquals("true", post.uploadFields.get("did_trim"));
        // 0 s to 7.5 s in 0.5 s steps is 16 samples against 18 for the whole track, so 16 shows
        // the cut ends at 7.5 s.
        synchronized (store()) {
            // The samples from 0 s to 7.5 s, not the whole video.
            assertEquals(16, store().getUploads().get(store().getUploads().size() - 1).fileSizes.get("media_data").intValue());
        }
    }

    @Test
    public void aVideoOfUnknownSizeIsReportedNotPlayed() throws Exception {
        File clip = video();
        // Overwrites the 320 width video() registered with null and leaves the height alone.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, null);
        DeviceMedia.have(null, clip);
        WorkspaceActivity ws = workspace(home("alice@appserver.example", "alice123"), "VIDEO");
        AppRun.waitFor(() -> ws.findViewById(R.id.adapter_gallery_image_1) != null);
        ws.findViewById(R.id.adapter_gallery_image_1).performClick();
        // A device's player still prepares such a file; Robolectric's tells no one, so the test does.
        android.widget.VideoView player = AppRun.waitFor(() -> ws.findViewById(R.id.fragment_publish_video_preview));
        // Calls the prepared callback by hand, with a null player.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The latest alert carries the video load error message.
        assertEquals(ws.getString(R.string.video_load_error), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @Config(shadows = FramedCamera.class)
    public void recordAVideoWithTheCameraAndMakeAGif() throws Exception {
        FramedCamera.install();
        Activity home = home("alice@appserver.example", "alice123");
        WorkspaceActivity ws = workspace(home, "GIF");
        // The camera button on GIF search opens the camera screen in the workspace's fragment
        // container.
        ws.findViewById(R.id.fragment_gifsearch_camera_image_button).performClick();
        View capture = AppRun.waitFor(() -> ws.findViewById(R.id.activity_camera_capture_button));
        // A second of looper time runs the screen's setup before the fragment is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.app.Fragment camera = ws.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Hold to record, release to stop.
        // Frames follow the clock, so the recording's progress does not run to its limit at once.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Pressed at event time 0 and, once recording, released at 3000 ms: three seconds held.
        capture.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppRun.waitFor(() -> "RECORDING_VIDEO".equals(cameraState(camera)));
        capture.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 3000, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        View forward = ws.findViewById(R.id.activity_camera_forward_button);
        AppRun.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return forward.isShown();
        });
        // Robolectric's recorder writes nothing: the recording the device would have made.
        java.lang.reflect.Field videoFile = camera.getClass().getDeclaredField("videoFile");
        videoFile.setAccessible(true);
        File recording = (File) videoFile.get(camera);
        java.nio.file.Files.write(recording.toPath(), new byte[] {1});
        // Registers metadata, tracks and playback for that path, as video() does for gallery
        // files.
        decodable(recording);
        // Frames run freely again before the forward tap leads to the editor.
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        forward.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = publishVideo(ws);
        ((EditText) dialog.findViewById(R.id.content_publish_confirm_dialog_caption)).setText("Recorded loop #gif");
        dialog.findViewById(R.id.content_publish_confirm_dialog_publish_button).performClick();
        backend.Store.Sequence post = AppRun.waitFor(() -> posted("Recorded loop #gif"));
        assertTrue(post.gifStyle);
        // The recorded GIF records camera as its source.
        assertEquals("camera", post.uploadFields.get("source"));
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraShowsTheCameraError() throws Exception {
        FramedCamera.install();
        WorkspaceActivity ws = workspace(home("alice@appserver.example", "alice123"), "GIF");
        ws.findViewById(R.id.fragment_gifsearch_camera_image_button).performClick();
        // The camera error shows as a toast, and the capture button then goes away or never
        // appears.
        AppRun.waitFor(() -> ws.getString(R.string.camera_error).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        AppRun.waitFor(() -> ws.findViewById(R.id.activity_camera_capture_button) == null);
    }

    @Test
    @Config(shadows = {FramedCamera.class, FailingRecorder.class})
    public void aRecordingThatFailsToStartGoesBackToTheCamera() throws Exception {
        FramedCamera.install();
        WorkspaceActivity ws = workspace(home("alice@appserver.example", "alice123"), "GIF");
        ws.findViewById(R.id.fragment_gifsearch_camera_image_button).performClick();
        View capture = AppRun.waitFor(() -> ws.findViewById(R.id.activity_camera_capture_button));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.app.Fragment camera = ws.getFragmentManager().findFragmentById(R.id.fragment_container);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        capture.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Waits until the press has left preparing, whatever state it led to.
        AppRun.waitFor(() -> !"PREPPING_VIDEO".equals(cameraState(camera)));
        // Released 500 ms after the press.
        capture.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 500, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        // Either state ends the wait, so a recording that went on is reported by the assert below
        // instead of by a timeout.
        AppRun.waitFor(() -> "READY".equals(cameraState(camera)) || "RECORDED_VIDEO".equals(cameraState(camera)));
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        // The failed start returns the screen to READY with its capture button shown.
        assertEquals("READY", cameraState(camera));
        assertTrue(capture.isShown());
    }

    /** The camera screen's capture state, read after its frames have run for 20 ms. */
    static String cameraState(android.app.Fragment camera) {
        // Each read first advances the looper 20 ms, so polling this moves the camera screen
        // along.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        try {
            // Reads the fragment's private state field; String.valueOf gives an enum's name, or
            // null when the field is unset.
            java.lang.reflect.Field state = camera.getClass().getDeclaredField("state");
            state.setAccessible(true);
            return String.valueOf(state.get(camera));
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test with the reflection error as its cause.
            throw new AssertionError(e);
        }
    }

    /**
     * A minimal package record in which both the package and its ApplicationInfo carry the name.
     */
    static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
