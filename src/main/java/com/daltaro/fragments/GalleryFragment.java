/*
 * Lets the user pick a device image or video and reports it as a MediaUpload to a
 * MediaSelectionListener. newInstance stores the mode and flags in the arguments, onFragmentCreate
 * copies them to fields and allocates the list for that mode, and createContentView shows the
 * matching shelf and wires the close, camera and search buttons. Each onResume queries the media
 * store and packs existing files into rows of up to three for a RecyclerView adapter, and onPause
 * closes that cursor. Choices come back through onImageSelected, onVideoSelected,
 * onRecordingFinished from the camera, or onActivityResult from image search, and each goes
 * through createUpload with a source tag of library, camera or search.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.ScreenType;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.ImageSearchActivity;
import com.daltaro.adapter.GalleryImageAdapter;
import com.daltaro.adapter.GalleryItem;
import com.daltaro.adapter.GalleryMediaItem;
import com.daltaro.adapter.GalleryMixedAdapter;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.model.MediaUpload;

import java.io.File;
import java.util.ArrayList;

/**
 * Gallery picker for device images or videos; shows rows of up to three items read from the media
 * store and reports the chosen file through a MediaSelectionListener.
 */
public class GalleryFragment extends BaseFragment implements VideoRecordListener {

    private ImageButton closeButton;

    private TextView titleLabel;
    private TextView nextLabel;
    private TextView cameraImageLabel;
    private TextView searchLabel;
    private TextView cameraVideoLabel;

    private ImageView cameraImageIcon;
    private ImageView searchIcon;
    private ImageView cameraVideoIcon;

    private RelativeLayout topBar;
    private RelativeLayout searchButton;
    private RelativeLayout cameraImageButton;
    private RelativeLayout cameraVideoButton;

    private LinearLayout videoShelf;
    private LinearLayout imageShelf;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Per instance; set from the arguments in onFragmentCreate and read in createContentView and
     * onResume.
     */
    private GalleryMode galleryMode;
    /**
     * Read from the arguments and only passed on to CameraFragment.newInstance.
     */
    boolean isProfile;
    /**
     * When false the camera buttons are hidden and never get click listeners.
     */
    private boolean showCamera;
    private LinearLayoutManager layoutManager;
    private GalleryImageAdapter imageAdapter;
    private GalleryMixedAdapter videoAdapter;
    /**
     * Only the list for the current galleryMode is allocated in onFragmentCreate, so the other
     * stays null; onResume clears and refills the allocated one.
     */
    private ArrayList<GalleryItem> imageItems;
    private ArrayList<GalleryMediaItem> videoItems;
    /**
     * Media store cursor from the latest onResume, kept open while the rows are shown and closed
     * in onPause.
     */
    private Cursor cursor;
    /**
     * Receives every selection and cancellation; set by setListener or, if still null at attach
     * time, taken from the host activity in onAttach.
     */
    private MediaSelectionListener listener;

    /**
     * onFragmentCreate reads these back under the keys galleryMode, isProfile and showCamera;
     * arguments are kept when the system recreates the fragment, unlike fields set directly.
     */
    public static GalleryFragment newInstance(final GalleryMode galleryMode, final boolean isProfile, final boolean showCamera) {
        Bundle args = new Bundle();
        args.putSerializable("galleryMode", galleryMode);
        args.putBoolean("isProfile", isProfile);
        args.putBoolean("showCamera", showCamera);

        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_gallery_list);

        closeButton = (ImageButton) rootView.findViewById(R.id.fragment_gallery_close);
        titleLabel = (TextView) rootView.findViewById(R.id.fragment_gallery_title);
        nextLabel = (TextView) rootView.findViewById(R.id.fragment_gallery_next);
        cameraImageLabel = (TextView) rootView.findViewById(R.id.fragment_gallery_camera_image_label);
        searchLabel = (TextView) rootView.findViewById(R.id.fragment_gallery_search_label);
        cameraVideoLabel = (TextView) rootView.findViewById(R.id.fragment_gallery_camera_video_label);

        cameraImageIcon = (ImageView) rootView.findViewById(R.id.fragment_gallery_camera_image_icon);
        searchIcon = (ImageView) rootView.findViewById(R.id.fragment_gallery_search_icon);
        cameraVideoIcon = (ImageView) rootView.findViewById(R.id.fragment_gallery_camera_video_icon);

        topBar = (RelativeLayout) rootView.findViewById(R.id.fragment_gallery_topbar);
        searchButton = (RelativeLayout) rootView.findViewById(R.id.fragment_gallery_search_button);
        cameraVideoButton = (RelativeLayout) rootView.findViewById(R.id.fragment_gallery_camera_video_button);
        cameraImageButton = (RelativeLayout) rootView.findViewById(R.id.fragment_gallery_camera_image_button);

        videoShelf = (LinearLayout) rootView.findViewById(R.id.fragment_gallery_video_shelf);
        imageShelf = (LinearLayout) rootView.findViewById(R.id.fragment_gallery_image_shelf);

        progressBar = (ProgressBar) rootView.findViewById(R.id.fragment_gallery_progress);

        // Single-column list; each adapter row holds up to three items built in onResume.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        nextLabel.setVisibility(View.GONE);

        // galleryMode must already be set by onFragmentCreate; IMAGE shows the image shelf and
        // title, VIDEO the video shelf and title.
        switch (galleryMode) {
            case IMAGE:
                titleLabel.setText(R.string.image_post);
                videoShelf.setVisibility(View.GONE);
                imageShelf.setVisibility(View.VISIBLE);
                nextLabel.setVisibility(View.GONE);
                break;
            case VIDEO:
                titleLabel.setText(R.string.video_post);
                videoShelf.setVisibility(View.VISIBLE);
                imageShelf.setVisibility(View.GONE);
                break;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button reuses onBackPressed, which forwards onSelectionCancelled to the listener.
                onBackPressed();
            }
        });

        // Each camera button opens CameraFragment with this fragment as its VideoRecordListener,
        // so a capture comes back through onRecordingFinished.
        if (showCamera) {
            cameraImageButton.setVisibility(View.VISIBLE);
            cameraVideoButton.setVisibility(View.VISIBLE);

            cameraImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CameraFragment.newInstance(getFragmentManager(), CaptureMediaType.IMAGE, isProfile).setListener(GalleryFragment.this);
                }
            });

            cameraVideoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CameraFragment.newInstance(getFragmentManager(), CaptureMediaType.VIDEO, isProfile).setListener(GalleryFragment.this);
                }
            });
        } else {
            cameraImageButton.setVisibility(View.GONE);
            cameraVideoButton.setVisibility(View.GONE);
        }

        // Logs an analytics event, then opens ImageSearchActivity for a result; the same request
        // code is matched in onActivityResult.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VictoriousHelper.createTrackingEvent().addPageParam(AnalyticsParam.Context).logEventWithParams(AnalyticsEvent.CameraDidSelectImageSearch);

                Intent intent = new Intent(getActivity().getApplicationContext(), ImageSearchActivity.class);
                startActivityForResult(intent, ScreenType.IMAGE_SEARCH.requestCode);
            }
        });

        return rootView;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // With no arguments the fields keep their earlier values.
            galleryMode = (GalleryMode) args.getSerializable("galleryMode");
            isProfile = args.getBoolean("isProfile");
            showCamera = args.getBoolean("showCamera");
        }

        // Allocates only the item list that onResume fills for this mode.
        switch (galleryMode) {
            case IMAGE:
                imageItems = new ArrayList<GalleryItem>();
                break;
            case VIDEO:
                videoItems = new ArrayList<GalleryMediaItem>();
                break;
        }
    }

    /**
     * Takes priority over the host activity, because onAttach only falls back to the activity
     * while no listener is set.
     */
    public void setListener(MediaSelectionListener listener) {
        this.listener = listener;
    }

    public void onImageSelected(File chosenImage) {
        // Throws if no listener was set and the activity does not implement MediaSelectionListener.
        listener.onMediaSelected(createUpload(chosenImage, "library"), "image");
    }

    /**
     * The upload's source is always camera, while the media name is whatever source string the
     * recorder passed.
     */
    @Override
    public void onRecordingFinished(File recordedFile, String source) {
        listener.onMediaSelected(createUpload(recordedFile, "camera"), source);
    }

    /**
     * Same path as onImageSelected but reported as video; both tag the upload as library.
     */
    public void onVideoSelected(File chosenVideo) {
        listener.onMediaSelected(createUpload(chosenVideo, "library"), "video");
    }

    @Override
    public boolean onBackPressed() {
        // Leaves navigation to the listener; no back stack change happens here.
        listener.onSelectionCancelled();
        return true;
    }

    @Override
    public void onCameraClosed() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel reports nothing.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // A result with no Intent carries no path to read.
        if (data == null) {
            return;
        }

        // ImageSearchActivity returns its choice as a string extra named data.
        if (requestCode == ScreenType.IMAGE_SEARCH.requestCode) {
            String path = data.getStringExtra("data");

            Uri selectedImageUri = Uri.parse(path);
            File imageFile = new File(selectedImageUri.getPath());

            // A path that no longer points to a file is dropped without any callback.
            if (imageFile.exists()) {
                listener.onMediaSelected(createUpload(imageFile, "search"), "image");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Falls back to the host activity only when setListener has not already run, so an
        // explicit listener such as GifSearchFragment is kept.
        if (activity instanceof MediaSelectionListener && listener == null) {
            listener = (MediaSelectionListener) activity;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releases the cursor that onResume opened; onResume opens a new one, so returning to the
        // screen rebuilds the rows.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are built right here on this thread, so the spinner is hidden up front.
        progressBar.setVisibility(View.GONE);

        if (galleryMode == GalleryMode.IMAGE) {
            cursor = VictoriousHelper.getLatestImageCursor((Context) getActivity());
            // Clearing first keeps rows from an earlier resume from being added twice.
            imageItems.clear();

            if (cursor != null) {
                // i walks every cursor row while j counts filled slots of the current three-slot
                // row; a missing file advances i but not j, so it takes no slot. With seven rows
                // all on disk the rows are 0-2, 3-5 and 6 alone, with unused slots left null and
                // id 0.
                int i = 0;
                while (i < cursor.getCount()) {
                    String[] filePaths = new String[3];
                    long[] remoteIds = new long[3];

                    int j = 0;
                    while (j < 3 && i < cursor.getCount()) {
                        // Columns are looked up by name on each row; DATA gives the file path and
                        // _ID the media store id.
                        cursor.moveToPosition(i);
                        String file = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));

                        File imageFile = new File(file);
                        // Entries whose file is not on disk are skipped.
                        if (imageFile.exists()) {
                            filePaths[j] = file;
                            remoteIds[j] = id;
                            j++;
                        }

                        i++;
                    }

                    GalleryItem item = new GalleryItem(filePaths, remoteIds);
                    imageItems.add(item);
                }
            }

            // A new adapter is made on each resume because the item list was rebuilt.
            imageAdapter = new GalleryImageAdapter(this, imageItems);
            recyclerView.setAdapter(imageAdapter);
        } else if (galleryMode == GalleryMode.VIDEO) {
            // Same three-per-row packing as the image branch, using the Video columns and
            // GalleryMediaItem rows.
            cursor = VictoriousHelper.getLatestVideoCursor(getActivity());
            videoItems.clear();

            if (cursor != null) {
                int i = 0;
                while (i < cursor.getCount()) {
                    String[] filePaths = new String[3];
                    long[] remoteIds = new long[3];

                    int j = 0;
                    while (j < 3 && i < cursor.getCount()) {
                        cursor.moveToPosition(i);
                        String file = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));

                        File videoFile = new File(file);
                        if (videoFile.exists()) {
                            filePaths[j] = file;
                            remoteIds[j] = id;
                            j++;
                        }

                        i++;
                    }

                    GalleryMediaItem item = new GalleryMediaItem(filePaths, remoteIds);
                    videoItems.add(item);
                }
            }

            videoAdapter = new GalleryMixedAdapter(this, videoItems);
            recyclerView.setAdapter(videoAdapter);
        }
    }

    /**
     * Wraps the file's absolute path and a source tag (library, camera or search) in a new
     * MediaUpload.
     */
    private MediaUpload createUpload(File mediaFile, String source) {
        MediaUpload upload = new MediaUpload();
        upload.setMediaData(mediaFile.getAbsolutePath());
        upload.setMediaSource(source);

        return upload;
    }
}
