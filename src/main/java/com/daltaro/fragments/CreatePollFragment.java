/*
 * Builds and runs a two-option poll editor: a question, two answer labels, and one picture per
 * answer, taken through the camera workspace or the image search screen. Each picture request is
 * sent with a code from 10000 to 10005, and onActivityResult uses it to set activeFrame. It may
 * then start a crop into croppedA or croppedB before refreshImagePreview saves the decoded bitmap
 * to a temp file in mediaA or mediaB. submitPoll checks the texts and both files, then uploads a
 * PollUpload through Requests.createPoll; onSuccess or onFailure ends that state. onFragmentCreate
 * must run before createContentView, because every view is built with the activity and tools it
 * sets.
 */
package com.daltaro.fragments;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.Config;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.ImageSearchActivity;
import com.daltaro.activities.MediaCreationMode;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Model;
import com.daltaro.model.PollUpload;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.TopBar;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.event.ActionListener;
import com.evlalio.android.event.DelayedTextWatcher;
import com.evlalio.android.view.LoadingPanel;
import com.evlalio.util.Utils;

import java.io.File;

/**
 * Acts as its own click listener for the camera and search icons, focus listener for the three
 * fields, text-delay action target, and API callback for the upload.
 */
public class CreatePollFragment extends BaseFragment implements OnClickListener, OnFocusChangeListener, ApiCallback<String>, ActionListener {
	/**
	 * Cached in onFragmentCreate and used as the context for every view and intent built here.
	 */
	private Activity activity;

	private Tools tools;
	/**
	 * focusedField holds the last field that gained focus; onAction rescales its font and close
	 * hides its keyboard.
	 */
	private EditText questionField, optionAField, optionBField, focusedField;
	private View submitButton;

	private FrameLayout imageAFrame, imageBFrame;
	/**
	 * Set to imageAFrame or imageBFrame before each picture request or result, so
	 * refreshImagePreview knows which side to fill.
	 */
	private ViewGroup activeFrame;
	/**
	 * Files that are uploaded; isValid needs both non-null, and clearing a side nulls its file
	 * again.
	 */
	private File mediaA, mediaB;
	/**
	 * Crop output targets, made in onDataLoad and saved by path in onSaveInstanceState so a crop
	 * can finish after the fragment is recreated.
	 */
	private File croppedA, croppedB;
	private Bitmap bitmapA, bitmapB;

	private LoadingPanel loadingPanel;

	private PollUpload pollUpload;

	/**
	 * The picture view is added first, so refreshImagePreview can find its id with getChildAt(0).
	 * The cancel icon sits over its bottom edge, on the side given by align.
	 */
	private FrameLayout createImageFrame(int imgId, int align, OnClickListener onCancel) {
		ImageView iv = tools.stamp(tools.newImage(), imgId);
		// Being clickable, the picture takes taps instead of passing them to the camera and search
		// row it shares a frame with.
		iv.setClickable(true);
		iv.setScaleType(ScaleType.CENTER_CROP);
		ImageView cancel = tools.newImage(R.drawable.picture_cancel_icon, onCancel);
		cancel.setPadding(Styles.outerPadding, 0, Styles.outerPadding, Styles.iconPadding);
		FrameLayout frame = tools.newFrame(iv);
		frame.addView(cancel, Tools.frameParam(WRAP_CONTENT, WRAP_CONTENT, align | Gravity.BOTTOM));
		return frame;
	}

	/**
	 * Each text needs at least two characters: "Hi" passes, "H" or "" fails. Both media files must
	 * also be set.
	 */
	private boolean isValid(String question, String optionA, String optionB) {
		return !Utils.isEmpty(question) && question.length() >= 2 && !Utils.isEmpty(optionA) && optionA.length() >= 2 && !Utils.isEmpty(optionB) && optionB.length() >= 2 && mediaA != null && mediaB != null;
	}

	/**
	 * Besides showing the message, logs it as a failed-validation analytics event.
	 */
	private void showError(String msg) {
		Styles.showMessage(activity, msg);
		VictoriousHelper.createTrackingEvent().addParam(AnalyticsParam.ErrorMessage, msg).logEventWithParams(AnalyticsEvent.PollDidFailValidation);
	}

	/**
	 * Saves the side's bitmap to a new temp file, which becomes that side's upload file. The frame
	 * is shown only when the file exists; if saving fails, mediaA or mediaB can end up null and
	 * submitPoll keeps refusing. activeFrame must be set before this call.
	 */
	private void refreshImagePreview() {

		if (activeFrame.getChildAt(0).getId() == R.id.image_a) {
			if (bitmapA != null) {
				mediaA = VictoriousHelper.saveBitmapToTempFile(bitmapA);
				if (mediaA != null && mediaA.exists()) {
					((ImageView) activeFrame.findViewById(R.id.image_a)).setImageBitmap(bitmapA);
					activeFrame.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (activeFrame.getChildAt(0).getId() == R.id.image_b) {
				if (bitmapB != null) {
					mediaB = VictoriousHelper.saveBitmapToTempFile(bitmapB);
					if (mediaB != null && mediaB.exists()) {
						((ImageView) activeFrame.findViewById(R.id.image_b)).setImageBitmap(bitmapB);
						activeFrame.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Stacks the top bar, question field, option row and picture columns vertically, with a
	 * loading panel layered over them.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		TopBar top = new TopBar(activity, 0);
		top.setBackButton(R.drawable.toolbar_cancel_shadow);
		top.setBackgroundColor(Styles.toolbarColor);
		// The next icon submits, and the back button leaves the screen through close.
		top.addIconResourceButton(R.drawable.next_btn, new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPoll();
			}
		});
		top.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		top.setTitleListener(null);
		// Kept so submitPoll can disable it during an upload and onFailure can enable it again.
		submitButton = top.getImageIconButton();

		InputFilter[] filters_q = new InputFilter[] {
			new InputFilter.LengthFilter(Config.maxQuestionLength)
		};
		questionField = Styles.createEditText(R.string.ask_a_question, Styles.questionTextSize, -1, tools);
		questionField.setVerticalScrollBarEnabled(true);
		questionField.setPadding(Styles.questionSidePadding, Styles.innerPadding, Styles.questionSidePadding, Styles.questionBottomPadding);
		questionField.setFilters(filters_q);
		// After typing pauses, the watcher calls onAction, which rescales the font of the field
		// that has focus.
		questionField.addTextChangedListener(new DelayedTextWatcher(questionField, this));
		questionField.setOnFocusChangeListener(this);

		InputFilter[] filters = new InputFilter[] {
			new InputFilter.LengthFilter(Config.maxAnswerLength)
		};
		optionAField = Styles.createEditText(R.string.poll_option_a, Styles.optionTextSize, -1, tools);
		optionAField.setFilters(filters);
		optionAField.setMaxLines(2);
		optionAField.setGravity(Gravity.CENTER);
		optionAField.setBackgroundColor(Resource.getColor(R.color.create_poll_dk));
		optionAField.setPadding(Styles.outerPadding, Styles.optionVerticalPadding, Styles.innerPadding, Styles.optionVerticalPadding);
		optionAField.addTextChangedListener(new DelayedTextWatcher(optionAField, this));
		optionAField.setOnFocusChangeListener(this);

		optionBField = Styles.createEditText(R.string.poll_option_b, Styles.optionTextSize, -1, tools);
		optionBField.setFilters(filters);
		optionBField.setMaxLines(2);
		optionBField.setGravity(Gravity.CENTER);
		optionBField.setBackgroundColor(Resource.getColor(R.color.create_poll_lt));
		optionBField.setPadding(Styles.innerPadding, Styles.optionVerticalPadding, Styles.outerPadding, Styles.optionVerticalPadding);
		optionBField.addTextChangedListener(new DelayedTextWatcher(optionBField, this));
		optionBField.setOnFocusChangeListener(this);

		ImageView vsIcon = tools.newImage(StyleHelper.getCreatePollIconId());
		vsIcon.setPadding(0, Styles.vsIconPadding, 0, Styles.vsIconPadding);
		// Width 0 with weight .5 gives each of two children half the row; the same params object
		// serves the option fields and the picture columns.
		LinearLayout.LayoutParams linParam = Tools.linearParam(0, FILL_PARENT, .5f);

		LinearLayout fields = new LinearLayout(activity);
		fields.setBackgroundColor(Color.WHITE);
		fields.setPadding(0, Styles.pollRowPadding, 0, Styles.pollRowPadding);
		fields.setGravity(Gravity.FILL);
		fields.addView(optionAField, linParam);
		fields.addView(optionBField, linParam);

		// Lays the versus icon over the two option fields.
		FrameLayout vsFrame = tools.newFrame(fields, vsIcon);

		LinearLayout cameraAFrame = createActionRow(R.id.camera_a, R.id.search_a, Resource.getColor(R.color.create_poll_dk));
		LinearLayout cameraBFrame = createActionRow(R.id.camera_b, R.id.search_b, Resource.getColor(R.color.create_poll_lt));

		imageAFrame = createImageFrame(R.id.image_a, Gravity.START, new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearImageA();
			}
		});
		// INVISIBLE rather than GONE keeps the frame's space while the camera and search row shows
		// until a picture arrives.
		imageAFrame.setVisibility(View.INVISIBLE);

		imageBFrame = createImageFrame(R.id.image_b, Gravity.END, new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearImageB();
			}
		});
		imageBFrame.setVisibility(View.INVISIBLE);

		LinearLayout columns = new LinearLayout(activity);
		columns.addView(tools.newFrame(cameraAFrame, imageAFrame), linParam);
		columns.addView(tools.newFrame(cameraBFrame, imageBFrame), linParam);

		LinearLayout createPollContainer = new LinearLayout(activity);
		createPollContainer.setOrientation(LinearLayout.VERTICAL);

		createPollContainer.addView(top, FILL_PARENT, WRAP_CONTENT);

		createPollContainer.addView(questionField, FILL_PARENT, WRAP_CONTENT);
		createPollContainer.addView(vsFrame, FILL_PARENT, WRAP_CONTENT);

		// The column height is 1.35 times half the screen width: for a width of 1080, picSize is
		// 540 and height is 729.
		int picSize = tools.width() / 2;
		int height = (int) (picSize * 1.35f);
		createPollContainer.addView(columns, FILL_PARENT, height);

		loadingPanel = new LoadingPanel(getActivity(),android.R.attr.progressBarStyle);
		loadingPanel.setVisibility(View.GONE);

		FrameLayout root = tools.newFrame(createPollContainer, loadingPanel);
		root.setBackgroundColor(Color.BLACK);
		// An empty listener makes the root clickable, so taps on bare areas stop here and do not
		// reach views behind it.
		root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return root;
	}

	/**
	 * The icons get camId and searchId so onClick can tell the side and the action apart; bg
	 * matches that side's option field color.
	 */
	public LinearLayout createActionRow(int camId, int searchId, int bg) {
		ImageView cameraImg = tools.stamp(tools.newImage(R.drawable.camera_icon, this), camId);
		cameraImg.setBackground(Styles.getButtonBackground());
		cameraImg.setPadding(Styles.iconPadding, Styles.iconPadding, Styles.iconPadding, Styles.iconPadding);

		ImageView searchImg = tools.stamp(tools.newImage(R.drawable.search_icon, this), searchId);
		searchImg.setPadding(Styles.iconPadding, Styles.iconPadding, Styles.iconPadding, Styles.iconPadding);
		searchImg.setBackground(Styles.getButtonBackground());
		searchImg.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams linParam = Tools.linearParam(WRAP_CONTENT, WRAP_CONTENT);
		linParam.setMargins(0, 0, 0, Styles.iconPadding);

		LinearLayout cameraSearchLayout = new LinearLayout(activity);
		cameraSearchLayout.setPadding(Styles.outerPadding, Styles.outerPadding, Styles.outerPadding, Styles.outerPadding);
		cameraSearchLayout.setOrientation(LinearLayout.VERTICAL);
		cameraSearchLayout.setBackgroundColor(bg);
		cameraSearchLayout.setGravity(Gravity.CENTER);
		cameraSearchLayout.addView(cameraImg, linParam);
		cameraSearchLayout.addView(searchImg, WRAP_CONTENT, WRAP_CONTENT);

		return cameraSearchLayout;
	}

	/**
	 * Errors are checked in order, so only the first problem is shown: a one-letter question with
	 * no pictures reports the question message, not the media one.
	 */
	public void submitPoll() {

		String question = questionField.getText().toString();
		String optionA = optionAField.getText().toString();
		String optionB = optionBField.getText().toString();

		boolean valid = isValid(question, optionA, optionB);

		if (valid) {
			// Disabling the next icon and showing the spinner blocks a second upload until
			// onFailure or onSuccess.
			submitButton.setEnabled(false);
			loadingPanel.setVisibility(View.VISIBLE);

			pollUpload = new PollUpload();
			// The question text serves as both the poll name and its question.
			pollUpload.setName(question);
			pollUpload.setQuestion(question);
			pollUpload.setAnswer1Label(optionA);
			pollUpload.setAnswer2Label(optionB);
			pollUpload.setAnswer1Media(mediaA.getAbsolutePath());
			pollUpload.setAnswer2Media(mediaB.getAbsolutePath());

			Requests.createPoll(this, pollUpload);

		} else {
			if (Utils.isEmpty(question) || question.length() < 2) {
				showError(Resource.getString(R.string.msg_question_empty));
			} else if (Utils.isEmpty(optionA) || optionA.length() < 2 || Utils.isEmpty(optionB) || optionB.length() < 2) {
				showError(Resource.getString(R.string.msg_answer_empty));
			} else if (mediaB == null || mediaA == null) {
				showError(Resource.getString(R.string.msg_media_empty));
			}
		}
	}

	@Override
	protected void onFragmentCreate(Bundle savedInstanceState) {
		// Must run before createContentView, which builds every view with tools.
		activity = getActivity();
		tools = new Tools(activity);
	}

	public void close() {
		VictoriousHelper.hideKeyboard(activity, questionField);
		VictoriousHelper.hideKeyboard(activity, optionAField);
		VictoriousHelper.hideKeyboard(activity, optionBField);
		VictoriousHelper.hideKeyboard(activity, focusedField);

		// Pops this fragment right away after hiding the keyboard of each field.
		getFragmentManager().popBackStackImmediate();
	}

	public CreatePollFragment() {
		setHomeNav(true);
	}

	/**
	 * Restores the crop targets from saved paths, or makes fresh temp files when a path is missing
	 * or its file is gone. Both end non-null, as cropImageForFragmentResult needs them. Values
	 * already set are kept.
	 */
	@Override
	protected void onDataLoad(Bundle savedInstanceState) {

		if (savedInstanceState != null && croppedA == null && savedInstanceState.getString("croppedFileA") != null) {
			croppedA = new File(savedInstanceState.getString("croppedFileA"));
			if (!croppedA.exists()) {
				croppedA = VictoriousHelper.createTempPhotoFile();
			}
		}
		if (savedInstanceState != null && croppedB == null && savedInstanceState.getString("croppedFileB") != null) {
			croppedB = new File(savedInstanceState.getString("croppedFileB"));
			if (!croppedB.exists()) {
				croppedB = VictoriousHelper.createTempPhotoFile();
			}
		}
		if (croppedA == null) {
			croppedA = VictoriousHelper.createTempPhotoFile();
		}
		if (croppedB == null) {
			croppedB = VictoriousHelper.createTempPhotoFile();
		}
	}

	/**
	 * Success shows a toast, posts a sequence-created notification, then closes the screen through
	 * close.
	 */
	public void onUploadSuccess(String responseData) {
		Toast.makeText(getActivity(), R.string.upload_success, Toast.LENGTH_SHORT).show();
		Model.getInstance().sequenceCreateNotification();
		close();
	}

	/**
	 * Nulling mediaA makes isValid fail until a new picture is loaded; the temp file itself is
	 * left on disk.
	 */
	public void clearImageA() {
		mediaA = null;
		bitmapA = null;
		imageAFrame.setVisibility(View.INVISIBLE);
	}

	public void clearImageB() {
		mediaB = null;
		bitmapB = null;
		imageBFrame.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only the question and option fields are rescaled; the question uses its own fit size and
	 * padding allowance.
	 */
	@Override
	public void onAction() {
		if (focusedField == questionField) {
			Styles.applyFontScaled(focusedField, Styles.questionFitTextSize, 2.7f, Styles.questionSidePadding * 6, tools);
		} else {
			if (focusedField == optionAField || focusedField == optionBField) {
				Styles.applyFontScaled(focusedField, Styles.optionTextSize, .35f, 0, tools);
			}
		}
	}

	/**
	 * Handles the results of the camera, image search and crop requests.
	 *
	 * @param requestCode
	 *            - Determines which activity returned the result
	 * @param resultCode
	 *            - Notifies the success of the activity result
	 * @param data
	 *            - Contains the picked image
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri outputUri;
		File rawFile;
		// Any result other than a cancel is handled; codes outside 10000 to 10005 match no case
		// and change nothing.
		if (resultCode != Activity.RESULT_CANCELED) {
			// Even codes belong to option A and odd to option B, so 10003 selects imageBFrame and
			// 10004 selects imageAFrame.
			if (requestCode >= 10000 && requestCode <= 10005) {
				activeFrame = (requestCode % 2 == 0) ? imageAFrame : imageBFrame;
			}
			switch (requestCode) {
			case 10000: // camera, option A
				// When the crop starts, its result comes back later as code 10002 with the image
				// in croppedA.
				rawFile = VictoriousHelper.getFileFromIntent(data);
				// When the crop cannot be started, the raw file is decoded directly and shown.
				if (!VictoriousHelper.cropImageForFragmentResult(this, rawFile, croppedA, 10002)) {
					bitmapA = Styles.decodeBitmap(rawFile);
					refreshImagePreview();
				}
				break;
			case 10001: // camera, option B
				rawFile = VictoriousHelper.getFileFromIntent(data);
				if (!VictoriousHelper.cropImageForFragmentResult(this, rawFile, croppedB, 10003)) {
					bitmapB = Styles.decodeBitmap(rawFile);
					refreshImagePreview();
				}
				break;
			case 10002: // crop, option A
				bitmapA = Styles.decodeBitmap(croppedA);
				// refreshImagePreview picks the side from activeFrame, which is set from the
				// request code above.
				refreshImagePreview();
				break;
			case 10003: // crop, option B
				bitmapB = Styles.decodeBitmap(croppedB);
				refreshImagePreview();
				break;
			case 10004: // image search, option A
				// The search screen returns the picked image's URI as the "data" string. Its path
				// is used as mediaA until refreshImagePreview replaces it with the saved temp
				// file.
				outputUri = Uri.parse(data.getStringExtra("data"));
				mediaA = new File(outputUri.getPath());
				if (!VictoriousHelper.cropImageForFragmentResult(this, mediaA, croppedA, 10002)) {
					bitmapA = Styles.decodeBitmap(mediaA);
					refreshImagePreview();
				}
				break;
			case 10005: // image search, option B
				outputUri = Uri.parse(data.getStringExtra("data"));
				mediaB = new File(outputUri.getPath());
				if (!VictoriousHelper.cropImageForFragmentResult(this, mediaB, croppedB, 10003)) {
					bitmapB = Styles.decodeBitmap(mediaB);
					refreshImagePreview();
				}
				break;
			}
		}
	}

	/**
	 * Search icons set the side and start the search screen with 10004 or 10005, then return.
	 * Camera icons set the side and fall through to the workspace launch with 10000 or 10001.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.camera_a) {
			activeFrame = imageAFrame;
		} else {
			if (v.getId() == R.id.camera_b) {
				activeFrame = imageBFrame;
			} else {
				if (v.getId() == R.id.search_a) {
					activeFrame = imageAFrame;
					Intent i = new Intent(activity, ImageSearchActivity.class);
					startActivityForResult(i, 10004);
					return;
				} else if (v.getId() == R.id.search_b) {
					activeFrame = imageBFrame;
					Intent i = new Intent(activity, ImageSearchActivity.class);
					startActivityForResult(i, 10005);
					return;
				}
			}
		}
		// camera request code for option A or option B
		WorkspaceActivity.launchForResult(this, null, null, ((imageAFrame == activeFrame) ? 10000 : 10001), MediaCreationMode.IMAGE);
	}

	/**
	 * Upload success goes through onUploadSuccess.
	 */
	@Override
	public void onSuccess(String data) {
		onUploadSuccess(data);
	}

	@Override
	public void onFailure(ServiceException serviceException) {
		submitButton.setEnabled(true);
		loadingPanel.setVisibility(View.GONE);
		VictoriousHelper.logRequestError(serviceException);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is recorded, so focusedField keeps the last focused field after focus
		// leaves it.
		if (v instanceof EditText && hasFocus) {
			focusedField = (EditText) v;
		}
	}

	/**
	 * Stores only crop files that exist, under the keys onDataLoad reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (croppedA != null && croppedA.exists()) {
			outState.putString("croppedFileA", croppedA.getAbsolutePath());
		}

		if (croppedB != null && croppedB.exists()) {
			outState.putString("croppedFileB", croppedB.getAbsolutePath());
		}
	}
}
