/*
 * Lets the user pick a GIF from a trending or searched list, or make one from a camera or gallery
 * video, and hands it to the activity's ImageUploadCallback. createContentView requests trending
 * GIFs via GifTrendingCallback, which builds the adapter; a keyboard search repeats this with the
 * query, and scrolling to the end fetches more pages via GifSearchPageCallback, gated by
 * canLoadMore. Both callbacks write package-private fields, so onFragmentCreate must run first. A
 * chosen GIF's MP4 is downloaded to cache, then its thumbnail is loaded and a MediaUpload sent.
 * Camera and gallery videos go through EditVideoFragment in GIF mode and return in
 * onMediaUploaded.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.GifSearchAdapter;
import com.daltaro.adapter.GifSearchListener;
import com.daltaro.adapter.GifSearchRow;
import com.daltaro.callback.ImageLoadListener;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Font;
import com.daltaro.model.GifImage;
import com.daltaro.model.MediaUpload;
import com.daltaro.net.Requests;
import com.daltaro.video.AssetDownloader;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GifSearchFragment extends BaseFragment implements FileSelectionListener, MediaSelectionListener, VideoRecordListener {
    private ImageButton closeButton;

    private RelativeLayout cameraImageButton;
    private RelativeLayout galleryButton;
    private LinearLayout nextContainer;

    private TextView nextLabel;

    /**
     * Captured in onFragmentCreate and used for the adapter, layout manager, keyboard and receiver
     * registration.
     */
    Activity activity;

    EditText searchField;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    GifSearchPageCallback pageCallback;
    GifTrendingCallback initialCallback;
    LinearLayoutManager layoutManager;
    GifSearchAdapter gifAdapter;
    /**
     * Scroll metrics refreshed on every scroll event to test for the end of the list.
     */
    int visibleItemCount;
    int firstVisibleItem;
    int totalItemCount;
    /**
     * Last page requested; reset to 1 for a new search and incremented before each further page
     * request.
     */
    int page = 1;
    /**
     * Cleared when a page request starts and set again by the callbacks, so repeated scroll events
     * near the end send only one request at a time.
     */
    boolean canLoadMore = true;
    /**
     * Null until the first keyboard search; from then on paging uses search instead of trending.
     */
    String searchQuery;
    /**
     * Cache path of the latest download, read by the completion receiver when the broadcast
     * arrives.
     */
    String downloadedPath;
    /**
     * Source tag stamped on the outgoing upload: camera, library or search.
     */
    String mediaSource;
    GifImage selectedGif;
    /**
     * Completion receiver for the current GIF download; null when none is registered.
     */
    private BroadcastReceiver downloadReceiver;

    /**
     * Host activity when it implements ImageUploadCallback; receives uploads and cancellations.
     */
    ImageUploadCallback parentListener;
    private MediaSelectionListener mediaListener;
    private FileSelectionListener fragmentListener;

    /*
     * Static factory method to show fragment in its containers
     */
    public static void show(FragmentManager fragmentManager) {
        // Replaces whatever is in fragment_container and adds the change to the back stack.
        GifSearchFragment fragment = new GifSearchFragment();

        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    /**
     * Any editor action hides the keyboard and is consumed; only the search action starts a new
     * query.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A new query restarts at page 1 and goes through initialCallback, which replaces
                // the whole adapter.
                page = 1;
                searchQuery = searchField.getText().toString();
                Requests.searchGif(initialCallback, searchQuery, page);
            }

            VictoriousHelper.hideKeyboard(activity, searchField);

            return true;
        }
    };

    private void bindViews(ViewGroup rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_gifsearch_list);
        searchField = (EditText) rootView.findViewById(R.id.search_field);
        nextContainer = (LinearLayout) rootView.findViewById(R.id.next_container);
        nextLabel = (TextView) rootView.findViewById(R.id.next_label);

        closeButton = (ImageButton) rootView.findViewById(R.id.fragment_gifsearch_close);
        cameraImageButton = (RelativeLayout) rootView.findViewById(R.id.fragment_gifsearch_camera_image_button);
        galleryButton = (RelativeLayout) rootView.findViewById(R.id.fragment_gifsearch_gallery_button);

        progressBar = (ProgressBar) rootView.findViewById(R.id.fragment_gifsearch_progress);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });

        cameraImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the camera in video mode with this fragment as recorder listener; the
                // capture returns in onRecordingFinished.
                CameraFragment.newInstance(getFragmentManager(), CaptureMediaType.VIDEO, false).setListener(GifSearchFragment.this);
                mediaSource = "camera";
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Video-only gallery with no profile flag and no camera buttons.
                GalleryFragment galleryFragment = GalleryFragment.newInstance(GalleryMode.VIDEO, false, false);
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, galleryFragment).addToBackStack(null).commit();
                // Setting the listener after commit still takes effect: GalleryFragment.onAttach
                // keeps a listener that is already set, and this call overwrites any set earlier.
                galleryFragment.setListener(GifSearchFragment.this);
                mediaSource = "library";
            }
        });

        // Next starts disabled until a GIF is shown as a preview.
        disableNext();
    }

    /**
     * Converts a list of images into a list of rows, each row conatining two images.
     * This is used to support a 2-column layout
     */
    void buildRows(List<GifImage> images, List<GifSearchRow> rowsProvider) {
        // Steps by two and appends to rowsProvider, so a caller can put rows in front first; five
        // images give rows (0,1), (2,3) and (4) with no second.
        for (int i = 0; i < images.size(); i = i + 2) {
            GifSearchRow row = new GifSearchRow();
            row.setFirst(images.get(i));

            if (i + 1 < images.size()) {
                row.setSecond(images.get(i + 1));
            }

            rowsProvider.add(row);
        }
    }

    private void setupScrollListener() {
        // set onscroll listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // End test example: first visible 8, 4 visible and 12 in total gives 12 >= 12, so
                // the next page is requested.
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();
                boolean endHasBeenReached = firstVisibleItem + visibleItemCount >= totalItemCount;

                if (canLoadMore && endHasBeenReached) {
                    // Closed before the request so further scroll events do not send duplicates;
                    // the callbacks reopen it.
                    canLoadMore = false;

                    // load the next page
                    if (searchQuery == null) {
                        // page is advanced before the call, so the first extra page after the
                        // initial one is 2.
                        Requests.trendingGifs(pageCallback, ++page);
                    } else {
                        Requests.searchGif(pageCallback, searchQuery, ++page);
                    }
                }
            }
        });
    }

    final void disableNext() {
        // Dimmed and without a click listener, so taps do nothing.
        nextContainer.setAlpha(0.3f);
        nextContainer.setOnClickListener(null);
    }

    final void enableNext() {
        nextContainer.setAlpha(1f);
        nextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only acts when the adapter has a selected image.
                if (gifAdapter.getSelectedImage() != null) {
                    onGifSelected(gifAdapter.getSelectedImage());
                }
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gif_search, null);

        bindViews(rootView);

        // setup recycler view
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        setupScrollListener();

        // setup typefaces
        Font font = Styles.nextLabelFont;
        nextLabel.setTypeface(font.getTypeface());
        nextLabel.setTextSize(font.getFontSize());

        font = Styles.searchFieldFont;
        searchField.setTypeface(font.getTypeface());
        searchField.setOnEditorActionListener(editorActionListener);

        // The first request uses page 1 and initialCallback, which builds gifAdapter; the spinner
        // stays until that callback ends.
        Requests.trendingGifs(initialCallback, page);
        progressBar.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onSelectionCancelled() {
        // GalleryFragment calls this on close; popping returns to this fragment, which the gallery
        // replaced with addToBackStack.
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // Sets activity and both callbacks before createContentView uses them; the callbacks hold
        // only weak references to this fragment.
        activity = getActivity();
        pageCallback = new GifSearchPageCallback(this);
        initialCallback = new GifTrendingCallback(this);
    }

    GifSearchListener gifItemListener = new GifSearchListener() {
        @Override
        public void onImageInserted(final int pos, final GifImage image) {
            // remove preview if exists
            int previewPos = gifAdapter.getPreviewIndex();
            // Removing the old preview row first means the index looked up below refers to the
            // list without it.
            if (previewPos != -1) {
                gifAdapter.removeRow(previewPos);
                gifAdapter.notifyItemRemoved(previewPos);
            }

            GifImage selectedImage = gifAdapter.getSelectedImage();

            // if the selected image is the same as the inserted one, deselect it
            if (selectedImage != null && image.equals(selectedImage)) {
                disableNext();
                clearSelection();
            } else {
                // insert to position if position is found
                int imagePos = gifAdapter.indexOfImage(image);
                // -1 means the image is not in the adapter, and nothing is inserted.
                if (imagePos != -1) {
                    gifAdapter.insertImage(image, imagePos);
                    gifAdapter.notifyItemInserted(imagePos);
                    recyclerView.scrollToPosition(imagePos);

                    // Marks the upload as coming from search and lets Next send this image.
                    mediaSource = "search";
                    enableNext();
                }
            }
        }

        @Override
        public void onPreviewClosed() {
            clearSelection();
        }

        @Override
        public void onImageSelected(GifImage image) {
            onGifSelected(image);
        }
    };

    public void onGifSelected(GifImage gif) {
        // Dropping the previous receiver first means at most one download is tracked, so the
        // downloadedPath and selectedGif fields it reads belong to the live receiver.
        unregisterDownloadReceiver();
        selectedGif = gif;
        clearSelection();

        AssetDownloader downloader = new AssetDownloader(activity);
        try {
            // On IOException nothing is registered and no upload happens.
            downloadedPath = downloader.downloadToCache(gif.getMp4Url());
        } catch (IOException ex) {
            DebugLog.error("Victorious:GifSearchFragment", "No asset has been found for the remix");
            return;
        }

        final long downloadId = downloader.getDownloadId();
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast fires for every DownloadManager download, so only the id captured
                // for this download is handled.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) return;
                // If the file is not there yet the receiver stays registered until the next
                // selection or onDestroy.
                final File downloadedFile = new File(downloadedPath);
                // Only this download's completion is handled, and the receiver is then unregistered.
                if (downloadedFile.exists()) {
                    unregisterDownloadReceiver();
                    ImageLoader.getInstance().loadImage(selectedGif.getThumbnail(), new ImageLoadListener() {
                        @Override
                        public void onBitmapLoaded(final String imageUrl, final View view, final Bitmap loadedImage) {
                            // trigger publish
                            MediaUpload mediaUpload = new MediaUpload();
                            // The upload carries the cached MP4 path, the GIF flag, the current
                            // source tag and the GIF's remote id, and the loaded thumbnail is
                            // passed with it.
                            mediaUpload.setMediaData((downloadedFile).getAbsolutePath());
                            mediaUpload.setIsGifStyle(true);
                            mediaUpload.setMediaSource(mediaSource);
                            mediaUpload.setRemoteId(selectedGif.getRemoteId());

                            parentListener.onImageUploaded(loadedImage, mediaUpload);
                        }
                    });
                }
            }
        };

        // Registered on the activity, so it must also be unregistered there.
        activity.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadReceiver = onComplete;
    }

    private void unregisterDownloadReceiver() {
        // Nulling the field makes repeated calls harmless, since unregistering a receiver that is
        // not registered throws.
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stops listening for a download this fragment will no longer handle.
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    @Override
    public void onMediaSelected(MediaUpload media, String mediaName) {
        // Called by the video gallery; keeps its source tag and sends the file to the GIF editor,
        // ignoring mediaName.
        mediaSource = media.getMediaSource();
        EditVideoFragment.newInstance(getFragmentManager(), new File(media.getMediaData()), VideoEditMode.GIF).setEditListener(GifSearchFragment.this);
    }

    @Override
    public void onFileSelected(File chosenFile) {

    }

    @Override
    public void onRecordingFinished(File recordedFile, String source) {
        // The recorder's source string is ignored; the tag is always camera.
        mediaSource = "camera";

        EditVideoFragment.newInstance(getFragmentManager(), recordedFile, VideoEditMode.GIF).setEditListener(this);
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onMediaUploaded(MediaUpload upload) {
        // Edited uploads get the tag saved when the media was chosen; no bitmap is passed.
        upload.setMediaSource(mediaSource);
        parentListener.onImageUploaded(null, upload);
    }

    @Override
    public void onEditCancelled() {
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public boolean onBackPressed() {
        // Cancels through the host activity rather than popping the back stack.
        parentListener.onCancel();
        return true;
    }

    public void clearSelection() {
        // Removes the selection tint from both image slots of each attached row view; findViewById
        // returns null where a row lacks image_a or image_b, and those are skipped.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            ViewGroup itemContainer = (ViewGroup) recyclerView.getChildAt(i);

            ImageView imageView = (ImageView) itemContainer.findViewById(R.id.image_a);
            if (imageView != null) {
                imageView.clearColorFilter();
            }

            imageView = (ImageView) itemContainer.findViewById(R.id.image_b);
            if (imageView != null) {
                imageView.clearColorFilter();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each listener is taken only when the activity implements that interface; otherwise the
        // field stays null.
        if (activity instanceof ImageUploadCallback) {
            parentListener = (ImageUploadCallback) activity;
        }

        if (activity instanceof MediaSelectionListener) {
            mediaListener = (MediaSelectionListener) activity;
        }

        if (activity instanceof FileSelectionListener) {
            fragmentListener = (FileSelectionListener) activity;
        }
    }
}
