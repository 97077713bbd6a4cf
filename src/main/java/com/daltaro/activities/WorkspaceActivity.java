/*
 * Runs a media workspace that another screen launches to pick, edit and publish an image, video or
 * GIF, returning the outcome as an activity result. setupContent reads the mode, file, sequence
 * and stream id from the launch intent and opens the first fragment for that mode. Fragment
 * callbacks then move the flow on: picker modes return at once, edit modes hand the media to an
 * editor, and publish or remix modes end in a confirmation dialog that fills in the MediaUpload
 * and starts its upload. workspaceMode, mediaUpload, mediaFile, mediaSource and backStackIndex are
 * shared across these callbacks. setupContent must run first, because every callback switches on
 * workspaceMode.
 */
package com.daltaro.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.creator.machinima.R;
import com.facebook.AccessToken;
import com.daltaro.AppToolkit;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.UserPreferences;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.d.upload.UploadNotifier;
import com.daltaro.fragments.BaseFragment;
import com.daltaro.fragments.EditImageFragment;
import com.daltaro.fragments.EditVideoFragment;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.fragments.GalleryMode;
import com.daltaro.fragments.GifSearchFragment;
import com.daltaro.fragments.VideoEditMode;
import com.daltaro.fragments.MediaUploadListener;
import com.daltaro.fragments.MediaSelectionListener;
import com.daltaro.fragments.FileSelectionListener;
import com.daltaro.fragments.ImageUploadCallback;
import com.daltaro.fragments.OverlayType;
import com.daltaro.fragments.SequenceListFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Sequence;
import com.daltaro.model.Speed;
import com.daltaro.net.Requests;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.io.File;
import java.io.Serializable;

public class WorkspaceActivity extends BaseActivity implements MediaUploadListener, FileSelectionListener, MediaSelectionListener, ImageUploadCallback
{
	/**
	 * Taken from the "streamId" extra. When it is non-null, onUploadComplete and onMediaUploaded
	 * stamp it onto the upload.
	 */
	private String streamId;

	/**
	 * Shared by every publish dialog and applied to its caption field, so captions stop at 255
	 * characters.
	 */
	private static final InputFilter[] LENGTH_FILTERS = new InputFilter[] {new  InputFilter.LengthFilter(255) };

	/**
	 * While this dialog is non-null and showing, showPublishDialog does nothing. The publish
	 * button sets it back to null so the next call builds a fresh dialog.
	 */
	Dialog publishDialog;
	/**
	 * Receives the Twitter sign-in result in onActivityResult, but only while it is non-null.
	 */
	com.twitter.sdk.android.core.identity.TwitterAuthClient twitterClient;

	private Tools tools;
	EditText captionField;
	/**
	 * Holds the back-stack id returned when the gallery fragment is committed. onUploadFailed and
	 * onEditCancelled use it to pop back to the gallery.
	 */
	private int backStackIndex;

	/**
	 * Read by every callback switch and by cancelAndFinish. It stays null until setupContent has
	 * run.
	 */
	private MediaCreationMode workspaceMode;
	/**
	 * Each fragment callback replaces it, and the publish button fills it in before it is sent by
	 * uploadFile.
	 */
	MediaUpload mediaUpload;
	/**
	 * setupContent sets it to "library". onMediaSelected and the GIF_PUBLISH branch of
	 * onImageUploaded overwrite it, and the publish button copies it onto the upload.
	 */
	String mediaSource;
	/**
	 * Starts as the "file" extra, which is the source media for remix modes. It is later replaced
	 * by the file the editor or upload produced.
	 */
	private File mediaFile;
	/**
	 * Echoed back under "requestCode" in every result, whether OK or cancelled.
	 */
	private int requestCode;

	private UploadNotifier uploadTask;

	/**
	 * The "sequence" extra. applyRemixParams copies its ids onto the upload, and it is null when
	 * the launcher passed no sequence.
	 */
	private Sequence remixSequence;

	/**
	 * Get the Stream Id of the most recently accessed stream
	 * @return null if current screen is not a {@link com.daltaro.fragments.SequenceListFragment}, or if stream id cannot be determined
	 */
	public static String getStreamId(Activity activity)
	{
		// Any activity that is not a BaseActivity, or has no current screen, falls through to
		// null.
		if (activity instanceof BaseActivity)
		{
			BaseFragment currentScreen = ((BaseActivity) activity).getCurrentScreen();
			if (currentScreen != null && currentScreen instanceof SequenceListFragment)
			{
				// For a SequenceListFragment, getSourceName returns the stream id, which may itself be
				// null.
				return ((SequenceListFragment) currentScreen).getSourceName();
			}
		}
		return null;
	}

	/**
	 * Reuses the launching intent, so the original extras such as workspaceMode and file go back
	 * to the caller along with data and mimeType. finish() then closes the workspace.
	 */
	private void returnResult(Uri imageFile, String mimeType)
	{
		Intent intent = getIntent();
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("data", imageFile);
		intent.putExtra("mimeType", mimeType);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Uses the same keys as the Uri overload. Java picks this overload for any Serializable
	 * argument that is not a Uri, including a File or a MediaUpload.
	 */
	private void returnResult(Serializable mediaUpload, String mimeType)
	{
		Intent intent = getIntent();
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("data", mediaUpload);
		intent.putExtra("mimeType", mimeType);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Launches the {@link WorkspaceActivity} as an `Activity` and sets its result
	 * @param caller the calling {@code Activity} or {@code Fragment}
	 * @param imageFile the file to work on, may be {@code null}
	 * @param requestCode positive value can be set if the caller desires to use it for identification of the result.
	 * @param workspaceMode specify the operating mode of the WorkspaceActivity
	 */
	public static void launchForResult(Object caller, File imageFile, Sequence sequence, int requestCode, MediaCreationMode workspaceMode)
	{
		// caller must be an Activity or an android.app.Fragment. Any other object fails the
		// Fragment cast with a ClassCastException.
		Intent intent = buildIntent(caller, imageFile, sequence, requestCode, workspaceMode);
		if (caller instanceof Activity)
			((Activity) caller).startActivityForResult(intent, requestCode);
		else
			((Fragment) caller).startActivityForResult(intent, requestCode);
	}

	/**
	 * Launches the {@link WorkspaceActivity} without returning an immediate result
	 * @param caller the calling {@code Activity} or {@code Fragment}
	 * @param imageFile the file to work on, may be {@code null}
	 * @param requestCode this can simply be an arbitrary number.  It is included in the resulting intent.
	 * @param workspaceMode specify the operating mode of the WorkspaceActivity
	 */
	public static void launch(Object caller, File imageFile, Sequence sequence, int requestCode, MediaCreationMode workspaceMode)
	{
		Intent intent = buildIntent(caller, imageFile, sequence, requestCode, workspaceMode);
		if (caller instanceof Activity)
			((Activity) caller).startActivity(intent);
		else
			((Fragment) caller).startActivity(intent);
	}

	/**
	 * Captures the caller's current stream id at launch time, so uploads made later in the
	 * workspace can be tagged with it even after the caller's screen changes.
	 */
	private static Intent buildIntent(Object caller, File imageFile, Sequence sequence, int requestCode, MediaCreationMode workspaceMode)
	{
		String streamId;
		Intent intent;
		if (caller instanceof Activity)
		{
			streamId = getStreamId((Activity) caller);
			intent = new Intent((Activity) caller, WorkspaceActivity.class);
		}
		else
		{
			streamId = getStreamId(((Fragment) caller).getActivity());
			intent = new Intent(((Fragment) caller).getActivity(), WorkspaceActivity.class);
		}

		intent.putExtra("workspaceMode", workspaceMode);
		intent.putExtra("requestCode", requestCode);
		// Null arguments are left out of the intent, so setupContent reads them back as null.
		if (imageFile != null)
			intent.putExtra("file", imageFile);
		if (sequence != null)
			intent.putExtra("sequence", sequence);
		if (streamId != null)
			intent.putExtra("streamId", streamId);
		return intent;
	}

	/**
	 * finishes the activity, sending a result stating that the action was cancelled
	 */
	private void cancelAndFinish()
	{
		// Only the publish and remix modes log a cancel event. Picker and edit modes cancel
		// without logging, but every mode still returns RESULT_CANCELED.
		switch (workspaceMode)
		{
			case IMAGE_PUBLISH:
			case VIDEO_PUBLISH:
			case GIF_PUBLISH:
			case IMAGE_REMIX:
			case IMAGE_REMIX_MEME:
			case VIDEO_REMIX:
			case VIDEO_REMIX_MEME:
			case VIDEO_REMIX_GIF:
			{
				AnalyticsTracker.logEvent(AnalyticsEvent.UserDidCancelPublish);
				break;
			}

			default:
			{
				break;
			}
		}
		Intent intent = getIntent();
		intent.putExtra("requestCode", requestCode);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void onSelectionCancelled()
	{
		cancelAndFinish();
	}

	@Override
	public void onImageUploaded(Bitmap thumbnail, MediaUpload upload)
	{
		// This is the GIF path. GIF_PUBLISH goes to the publish dialog, GIF_EDIT returns the file,
		// and any other mode is treated as a cancel.
		mediaUpload = upload;
		switch (workspaceMode)
		{
			case GIF_PUBLISH:
			{
				mediaSource = mediaUpload.getMediaSource();
				File imageFile = new File(mediaUpload.getMediaData());
				// If the GIF fragment supplied no thumbnail, a small preview frame is pulled from
				// the file with the video thumbnail API.
				showPublishDialog(imageFile, thumbnail == null ? ThumbnailUtils.createVideoThumbnail(imageFile.getAbsolutePath(), Thumbnails.MINI_KIND) : thumbnail);
				break;
			}

			case GIF_EDIT:
			{
				mediaFile = new File(mediaUpload.getMediaData());
				// GIF_EDIT returns the chosen file as a Uri under the "gif" mime label, with no
				// publish step.
				returnResult(Uri.fromFile(mediaFile), "gif");
				break;
			}

			default:
			{
				DebugLog.debug("workspace", "default switch for GifDone, should not hit here");
				cancelAndFinish();
			}
		}
	}

	/**
	 * Picks the first screen from the mode. Gallery modes push a GalleryFragment, GIF modes open
	 * the search fragment, and remix modes go straight to an editor on the "file" extra.
	 */
	@Override@SuppressLint("CommitTransaction")
	protected void setupContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_workspace);

        tools = new Tools(this);

		// require that these values be set, and if they aren't, something is really wrong
		workspaceMode = (MediaCreationMode) getIntent().getExtras().getSerializable("workspaceMode");
		requestCode = getIntent().getExtras().getInt("requestCode", 0);
		mediaFile = (File) getIntent().getExtras().getSerializable("file");
		streamId = getIntent().getExtras().getString("streamId");
		remixSequence = (Sequence) getIntent().getExtras().getSerializable("sequence");
		// Keeps this value unless a picker or GIF callback reports another source.
		mediaSource = "library";

		switch (workspaceMode)
		{
			case IMAGE:
			case IMAGE_EDIT:
			case IMAGE_PUBLISH:
			{
				GalleryFragment galleryFragment = GalleryFragment.newInstance(GalleryMode.IMAGE, false, true);
				// commit() returns the back-stack identifier, which is kept for the pops in
				// onUploadFailed and onEditCancelled. Modes that do not go through a gallery
				// leave the index at 0.
				backStackIndex = getFragmentManager().beginTransaction()
													 .replace(R.id.fragment_container, galleryFragment)
													 .addToBackStack(null)
													 .commit();
				break;
			}

			case IMAGE_PROFILE:
			{
				// This differs from the other image modes only in the second argument passed to
				// GalleryFragment.newInstance.
				GalleryFragment galleryFragment = GalleryFragment.newInstance(GalleryMode.IMAGE, true, true);
				backStackIndex = getFragmentManager().beginTransaction()
													 .replace(R.id.fragment_container, galleryFragment)
													 .addToBackStack(null)
													 .commit();
				break;
			}

			case VIDEO:
			case VIDEO_EDIT:
			case VIDEO_PUBLISH:
			{
				GalleryFragment galleryFragment = GalleryFragment.newInstance(GalleryMode.VIDEO, false, true);
				backStackIndex = getFragmentManager().beginTransaction()
													 .replace(R.id.fragment_container, galleryFragment)
													 .addToBackStack(null)
													 .commit();
				break;
			}

			case GIF_PUBLISH:
			case GIF_EDIT:
			{
				// Shared by both GIF modes; what follows is decided in onImageUploaded.
				GifSearchFragment.show(getFragmentManager());
				break;
			}

			case IMAGE_REMIX:
			{
				// Plain image remix passes a null overlay type, while the meme variant below
				// passes MEME.
				EditImageFragment.show(getFragmentManager(), mediaFile, null);
				break;
			}
			case IMAGE_REMIX_MEME:
			{
				EditImageFragment.show(getFragmentManager(), mediaFile, OverlayType.MEME);
				break;
			}
			case VIDEO_REMIX:
			{
				// VIDEO_REMIX opens the video editor with VideoEditMode.NULL, and the two variants
				// below pass MEME and GIF.
				EditVideoFragment.newInstance(getFragmentManager(), mediaFile, VideoEditMode.NULL);
				break;
			}
			case VIDEO_REMIX_MEME:
			{
				EditVideoFragment.newInstance(getFragmentManager(), mediaFile, VideoEditMode.MEME);
				break;
			}
			case VIDEO_REMIX_GIF:
			{
				EditVideoFragment.newInstance(getFragmentManager(), mediaFile, VideoEditMode.GIF);
				break;
			}
		}
	}

	/**
	 * Set the icon to be used by {@code toggleButton}.  The background of the toggle button automatically parses
	 * the iconId image and makes a few enhancements to it
	 *
	 * @param toggleButton the toggle {@code Button} instance
	 * @param iconId the resource identifier of the image
	 */
	@SuppressWarnings("deprecation")
	public void setToggleIcon(final ToggleButton toggleButton, final int iconId)
	{
		final Drawable strokeBorder = Resource.getImage(R.drawable.gray_forty_border);
		final GradientDrawable squareShape = new GradientDrawable();
		final BitmapDrawable colorShape;

		// The cast assumes iconId names a bitmap resource. Gravity CENTER keeps the icon at its
		// own size instead of stretching it over the button.
		colorShape = (BitmapDrawable) Resource.getImage(iconId);
		colorShape.setGravity(Gravity.CENTER);

        squareShape.setShape(GradientDrawable.RECTANGLE);
        squareShape.setColor(Styles.toggleCheckedColor);
		Bitmap colorBitmap = colorShape.getBitmap();

		Bitmap grayBitmap = Bitmap.createBitmap(colorBitmap.getWidth(), colorBitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(grayBitmap);
		Paint paint = new Paint();

		// LightingColorFilter multiplies each colour channel by the matching channel of
		// toggleIconTint, scaled so 255 means 1, then adds 1 to blue. For example, a tint of
		// 0x808080 turns a white pixel 0xFFFFFF into 0x808081, and alpha is unchanged.
		ColorFilter filter = new LightingColorFilter(Styles.toggleIconTint, 1);

		paint.setColorFilter(filter);
		canvas.drawBitmap(colorBitmap, 0, 0, paint);

		BitmapDrawable grayShape = new BitmapDrawable(Resource.getResources(), grayBitmap);
		grayShape.setGravity(Gravity.CENTER);

		final LayerDrawable normalDrawable = new LayerDrawable(new Drawable[] { strokeBorder, grayShape });
		final LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[] { squareShape, colorShape });
		final StateListDrawable stateDrawables = new StateListDrawable();

		// The negative attribute matches the unchecked state, so exactly one of these two entries
		// applies at any time.
		stateDrawables.addState(new int[]{ -android.R.attr.state_checked }, normalDrawable);
		stateDrawables.addState(new int[]{ android.R.attr.state_checked }, pressedDrawable);

		// setBackgroundDrawable is deprecated, which is why the method carries the deprecation
		// suppression.
		toggleButton.setBackgroundDrawable(stateDrawables);
	}

	@Override
	public void onUploadComplete(MediaUpload uploadTask)
	{
		// Called when the image editor finishes. mediaFile now points at the edited output rather
		// than the source.
		mediaUpload = uploadTask;
		mediaFile = new File(mediaUpload.getMediaData());

		if(streamId != null)
		{
			mediaUpload.setStreamId(streamId);
		}

		switch (workspaceMode)
		{
			case IMAGE_EDIT:
			{
				// IMAGE_EDIT returns the edited file without a publish step.
				returnResult(Uri.fromFile(mediaFile), "image");
				break;
			}

			case IMAGE_PUBLISH:
			case VIDEO_PUBLISH:
			{
				// Decodes the whole file at full size to use as the dialog preview.
				Bitmap thumbnail = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
				showPublishDialog(mediaFile, thumbnail);
				break;
			}

			case IMAGE_REMIX:
			case IMAGE_REMIX_MEME:
			case VIDEO_REMIX_MEME:
			{
				// Parent ids are stamped first so they are already on the upload when the publish
				// button sends it.
				applyRemixParams(mediaUpload);
				Bitmap thumbnail = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
				showPublishDialog(mediaFile, thumbnail);
				break;
			}

			default:
			{
				DebugLog.debug("workspace", "default switch for ImageDone, should not hit here");
				cancelAndFinish();
				break;
			}
		}
	}

	@Override
	public void onMediaSelected(MediaUpload upload, String mimeType)
	{
		mediaUpload = upload;
		mediaSource = mediaUpload.getMediaSource();
		// This local variable hides the field, so the mediaFile field keeps the value it already
		// had.
		File mediaFile = new File(mediaUpload.getMediaData());
		switch(workspaceMode)
		{
			case IMAGE:
			case IMAGE_PROFILE:
			case VIDEO:
			{
				// Picker modes return the chosen file directly, passing on the mime type the
				// picker reported.
				returnResult(Uri.fromFile(mediaFile), mimeType);
				break;
			}

			case IMAGE_EDIT:
			case IMAGE_PUBLISH:
			{
				EditImageFragment.show(getFragmentManager(), mediaFile, OverlayType.NONE);
				break;
			}

			case VIDEO_EDIT:
			case VIDEO_PUBLISH:
			{
				EditVideoFragment.newInstance(getFragmentManager(), mediaFile, VideoEditMode.NULL);
				break;
			}

			case GIF_PUBLISH:
			{
				// GIF_PUBLISH sends the picked video to the video editor in GIF mode.
				EditVideoFragment.newInstance(getFragmentManager(), mediaFile, VideoEditMode.GIF);
				break;
			}

			default:
			{
				DebugLog.debug("workspace", "default switch for CameraDone, should not hit here");
				cancelAndFinish();
				break;
			}
		}
	}

	@Override
	public void onFileSelected(File file)
	{
		// Opens the image editor with the meme overlay, whatever workspaceMode is.
		EditImageFragment.show(getFragmentManager(), file, OverlayType.MEME);
	}

	/**
	 * Builds the confirmation dialog with a caption field, Facebook and Twitter toggles, and a
	 * preview of imageBitmap. Pressing publish fills in mediaUpload, starts the upload, returns a
	 * result and finishes.
	 */
	public void showPublishDialog(final File upImageFile, final Bitmap imageBitmap) {
		if (publishDialog == null || !publishDialog.isShowing())
		{
			publishDialog = new Dialog(this);
			publishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			publishDialog.setContentView(R.layout.content_publish_confirm_dialog);
			publishDialog.setCanceledOnTouchOutside(false);

			captionField = (EditText) publishDialog.findViewById(R.id.content_publish_confirm_dialog_caption);
			final ImageView imageView = (ImageView) publishDialog.findViewById(R.id.content_publish_confirm_dialog_image);
			final TextView publishButton = (TextView) publishDialog.findViewById(R.id.content_publish_confirm_dialog_publish_button);

			TextView socialText = (TextView) publishDialog.findViewById(R.id.share_to);
			socialText.setTypeface(Styles.labelFont.getTypeface());
            tools.setTextSize(publishButton, Styles.labelFont.getFontSize());

			// One listener instance serves both share toggles.
			WorkspaceToggleListener toggleListener = new WorkspaceToggleListener(this);

			final ToggleButton facebookToggle = (ToggleButton)publishDialog.findViewById(R.id.facebook_toggle);
			facebookToggle.setOnCheckedChangeListener(toggleListener);
			setToggleIcon(facebookToggle, R.drawable.facebook_icon_small);

			final ToggleButton twitterToggle = (ToggleButton)publishDialog.findViewById(R.id.twitter_toggle);
			twitterToggle.setOnCheckedChangeListener(toggleListener);
			setToggleIcon(twitterToggle, R.drawable.twitter_icon_small);

			captionField.setHint(Resource.getString(R.string.msg_type_x_here, Resource.getString(R.string.caption)));
			captionField.setFilters(LENGTH_FILTERS);

			// Runs on every dismissal, including the one the publish button triggers, so the
			// keyboard never stays up over the workspace.
			publishDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				final Activity activity = WorkspaceActivity.this;
				@Override
				public void onDismiss(DialogInterface dialog) {
					VictoriousHelper.hideKeyboard(activity, captionField);
				}
			});

			final int padding = Styles.paddingSmall;
			publishButton.setPadding(padding, padding, padding, padding);
            tools.setTextSize(publishButton, Styles.buttonFont.getFontSize());
			publishButton.setBackgroundColor(Styles.buttonColor);
			publishButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					UserPreferences prefs = AppToolkit.getInstance().getPreferences();

					publishDialog.dismiss();
					publishDialog = null;

					String captionText = captionField.getText().toString();

					// An empty caption leaves the upload's existing name unchanged.
					if(!Utils.isEmpty(captionText))
					{
						mediaUpload.setName(captionText);
					}

					mediaUpload.setMediaSource(mediaSource);
					if(facebookToggle.isChecked()) {
						// The token is read from the Facebook SDK's current session at the moment
						// of the click.
						mediaUpload.setFacebookAccessToken(AccessToken.getCurrentAccessToken().getToken());
					}

					if(twitterToggle.isChecked())
					{
						mediaUpload.setTwitterAccessToken(prefs.getTwitterAnyToken());
						mediaUpload.setTwitterAccessSecret(prefs.getSecretAnyToken());
					}

					// The upload is started before returnResult, which finishes the activity.
					// upImageFile is a File, so the Serializable overload runs and the result's
					// data extra holds that File rather than a Uri. The analytics call below still
					// runs, because finish() does not stop the current method.
					uploadFile(upImageFile, captionText);
					returnResult(upImageFile, "image");

					AnalyticsTracker.logEvent(AnalyticsEvent.UserDidFinishWorkspaceEdits);
				}
			});

			captionField.setTypeface(Styles.buttonFont.getTypeface());
            tools.setTextSize(captionField, Styles.labelFont.getFontSize());
			// Together with no horizontal scrolling, setting three lines makes long captions wrap
			// inside a three-line box.
			captionField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
			captionField.setImeOptions(EditorInfo.IME_ACTION_DONE);
			captionField.setHorizontallyScrolling(false);
			captionField.setLines(3);

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageDrawable(new BitmapDrawable(getResources(), imageBitmap));

			publishDialog.show();

			// Sets the dialog to 95% of the width reported by tools. For example, a width of 1080
			// gives 1026, while the height follows the content.
			publishDialog.getWindow().setLayout((int) (tools.width() * 0.95f), LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Uploads the File and caption, showing an upload notification
	 * @param caption the caption entered by the user
	 */
	public void uploadFile(File fileUri, String caption)
	{
		// fileUri supplies only the notification name and text. The request itself sends the
		// mediaUpload field, together with the notifier bound to it.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		uploadTask = new UploadNotifier(this, fileUri.getName(), mediaUpload);
		UploadNotifier.showUploadingForFile(this, fileUri, caption, notificationManager);
		Requests.uploadMedia(uploadTask, mediaUpload);
	}

	@Override
	public void onUploadFailed()
	{
		// With flags 0, popping by id removes the entries above the gallery and leaves the gallery
		// on screen; for example, with gallery id 5 and editor id 6, only entry 6 is popped. With
		// index 0 (GIF and remix modes), only the top entry is popped.
		if (backStackIndex == 0)
			getFragmentManager().popBackStackImmediate();
		else
			getFragmentManager().popBackStackImmediate(backStackIndex, 0);

		// If the pop emptied the stack, nothing is left to go back to, so the workspace cancels.
		if (getFragmentManager().getBackStackEntryCount() == 0)
			cancelAndFinish();
	}

	@Override
	public void onMediaUploaded(MediaUpload upload)
	{
		// Called when the video or GIF editor finishes. The stream id is applied in the same way
		// as in onUploadComplete.
		mediaUpload = upload;
		if(streamId != null)
		{
			mediaUpload.setStreamId(streamId);
		}

		switch (workspaceMode)
		{
			case VIDEO_EDIT:
			{
				// VIDEO_EDIT returns the edited video under the "video" label.
				mediaFile = new File(mediaUpload.getMediaData());
				returnResult(Uri.fromFile(mediaFile), "video");
				break;
			}

			case VIDEO_REMIX:
			case VIDEO_REMIX_GIF:
			{
				applyRemixParams(mediaUpload);

				// mediaFile is still the "file" extra here, because onMediaSelected only sets a
				// local. The remix source is therefore deleted once the edited copy exists, and a
				// failed delete is only logged.
				if (!mediaFile.getAbsoluteFile().delete()) DebugLog.info("workspace", "file was not deleted");

				// falls through to show the publish dialog
			}
			case VIDEO_PUBLISH:
			case GIF_PUBLISH:
			{
				// mediaFile is switched to the edited output so the dialog and the upload both use
				// it.
				mediaFile = new File(mediaUpload.getMediaData());
				// the full-screen kind gives the large frame; newer systems refuse a kind of -1
				Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mediaFile.getAbsolutePath(), Thumbnails.FULL_SCREEN_KIND);
				showPublishDialog(mediaFile, thumbnail);
				break;
			}

			default:
			{
				DebugLog.debug("workspace", "default switch for ImageDone, should not hit here");
				cancelAndFinish();
			}
		}
	}

	@Override
	public void onEditCancelled()
	{
		// Unwinds the stack in the same way as onUploadFailed, and the workspace cancels when
		// nothing remains.
		if (backStackIndex == 0)
		{
			getFragmentManager().popBackStackImmediate();
		}
		else
		{
			getFragmentManager().popBackStackImmediate(backStackIndex, 0);
		}

		if (getFragmentManager().getBackStackEntryCount() == 0)
		{
			cancelAndFinish();
		}
	}

	/**
	 * Copies the remixed sequence's id, its user and the id of its first node onto the upload, and
	 * fixes playback to once at normal speed. The node list needs at least one entry, because
	 * get(0) on an empty list throws.
	 */
	protected void applyRemixParams(MediaUpload upload)
	{
		if (remixSequence == null)
		{
			// A missing sequence is logged and turned into a cancelled result.
			DebugLog.error("workspace", "remix sequence is null");
			cancelAndFinish();
		}
		else
		{
			upload.setParentNodeId(remixSequence.getNodes().get(0).getId());
			upload.setParentUser(remixSequence.getUser());
			upload.setParentSequenceId(remixSequence.getId());
			upload.setPlayback(MediaUpload.Playback.once);
			upload.setSpeed(Speed.NORMAL);
		}
	}

	@Override
	public void onCancel()
	{
		cancelAndFinish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled Twitter sign-in goes to the superclass handler. A
		// result is sent to the Twitter client only when that client exists and the request code
		// matches.
		if (resultCode != RESULT_CANCELED && requestCode == ScreenType.TWITTER.requestCode && twitterClient != null)
			twitterClient.onActivityResult(requestCode, resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// The keep-screen-on flag is set while the workspace is started, so long edits and uploads
		// do not dim the display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Cleared in onStop as the pair to onStart, so the flag never outlives the visible period.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
