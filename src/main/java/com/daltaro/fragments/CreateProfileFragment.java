/*
 * Builds a profile form in code and submits it as a new or updated account. initContent assembles
 * the layout: photo, name, location, an about field only in edit mode, a terms checkbox and a done
 * button. onConfirm copies the fields into user, checks them, and hands user to Model. The photo
 * comes from WorkspaceActivity through onActivityResult, optionally cropped into croppedFile, and
 * setProfileImage stores its URI. A location comes from requestLocation through
 * LocationGeocodeTask. user and croppedFile survive recreation through the saved instance state,
 * and ACCOUNT_UPDATE events are heard only between onResume and onPause.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.Config;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.BaseActivity;
import com.daltaro.activities.MediaCreationMode;
import com.daltaro.activities.WebViewPage;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.AvatarUtils;
import com.daltaro.model.LoginAndRegistrationView.StandardLoginAndRegistrationView;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.daltaro.view.TopBar;
import com.evlalio.android.Kit;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.io.File;

/**
 * A class for filling profile data.
 */
public class CreateProfileFragment extends BaseLoginFragment implements
		ApiCallback, LocationListener, OnEditorActionListener {

	////////////////////////////////////////////// Fields //////////////////////////////////////////////////

	protected EditText nameField;
	/**
	 * Filled by typing or by LocationGeocodeTask, and copied into the user's profile location on
	 * confirm.
	 */
	protected EditText locationField;
	/**
	 * Added to the form only when this is an EditProfileFragment, and capped at
	 * Config.ABOUT_MAX_LENGTH characters by an input filter.
	 */
	protected EditText aboutField;
	/**
	 * Starts with the camera placeholder; onModelChanged checks whether it holds a drawable.
	 */
	protected ImageView profileImageView;
	/**
	 * First the file returned by the camera, then the temp copy written from the decoded bitmap;
	 * onModelChanged deletes it.
	 */
	protected File pickedImageFile;
	/**
	 * Must be non-null before onConfirm, isFormValid or isProfileImageValid run, since they
	 * dereference it; it comes from setUser or the saved state.
	 */
	protected User user;
	/**
	 * Created only when requireProfilePicture is true and null otherwise, which is why
	 * setProfileImage checks it.
	 */
	protected TextView requiredLabel;
	/**
	 * One shared params object, full width and wrap-content height, reused for every form row.
	 */
	protected LinearLayout.LayoutParams rowParams;
	protected LinearLayout formLayout;
	private TextView doneButton;
	private CheckBox termsCheckBox;
	/**
	 * Bottom of aboutField when last seen, so onAction re-applies padding only when the field has
	 * moved.
	 */
	private int lastBottom;
	
	/**
	 * Target file for the crop step, decoded when a CROP result arrives. While it is null,
	 * launchCamera refuses to open the camera.
	 */
	private File croppedFile;
	
	/**
	 * Set in initContent; while false, isProfileImageValid returns true whether or not an image
	 * exists.
	 */
	private boolean requireProfilePicture;

	/**
	 * Opening the terms link shows the loading panel and requests the terms page; the reply
	 * arrives through onSuccess, which forwards it to showTermsPage.
	 */
	private ClickableSpan tosSpan = new ClickableSpan() {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Styles.linkColor);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View v) {
			// The panel stays up until showTermsPage or onFailure hides it.
			loadingPanel.setVisibility(View.VISIBLE);
			Requests.getTos(CreateProfileFragment.this);
		}
	};

	//---------------------------------------- Framework Methods ----------------------------------------

	/* (non-Javadoc)
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action is handled; any other action falls through.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// In edit mode Done submits at once; in create mode focus moves to the terms checkbox,
			// which still has to be ticked.
			if (this instanceof EditProfileFragment)
				onConfirm();
			else
				termsCheckBox.requestFocus();
		}
		// Not consuming the action lets the framework run its default handling as well.
		return false;
	}

	//////////////////////////////////////// Protected Methods //////////////////////////////////////////

	//---------------------------------------- UI Methods ----------------------------------------------

	/**
	 * Creates the required label shown over the profile image.
	 */
	private void addRequiredLabel() {
		// Placed at the bottom centre of the frame that also holds the profile image, so it sits
		// over the picture.
		requiredLabel = Styles.createTextView(R.string.required, Styles.requiredFont,
				Color.WHITE, tools);
		requiredLabel.setPadding(0, 0, 0, Styles.bottomPadding);
		requiredLabel.setLayoutParams(Tools.frameParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
	}

	/**
	 * @return true if a profile image has been chosen
	 */
	private boolean isProfileImageValid() {
		// With requireProfilePicture false this is true even without an image; with it true, the
		// user needs a non-empty profile image string, as set by setProfileImage.
		return !requireProfilePicture || !Utils.isEmpty(user.getProfileImage());
	}

	/**
	 * @param fieldRow
	 * @return the composite layout of a field plus the trailing view
	 */
	public ViewGroup addFieldRow(LinearLayout fieldRow, View trailingView) {
		// Inserting at index 1 puts trailingView directly after the field, ahead of any clear button, so
		// setClearButtonVisible can find it at child 1 and the clear button at child 2.
		fieldRow.addView(trailingView, 1);
		// Returns the same row so the call can be nested inside addView.
		return fieldRow;
	}

	/**
	 * Shows or hides the clear button of a field.
	 */
	@Override
	protected void setClearButtonVisible(EditText field, boolean visible) {
		// Rows built by addInputFields hold the field at child 0, the trailing view at child 1 and
		// the clear button at child 2.
		if (field.getParent() instanceof LinearLayout) {
			LinearLayout l = (LinearLayout) field.getParent();
			View normalButton = l.getChildAt(1);
			View clearButton = l.getChildAt(2);
			// A row without a trailing view, like the about field's, has no child at index 2, so
			// the base class handles it.
			if(clearButton == null) {
				super.setClearButtonVisible(field, visible);
				return;
			}
			if(visible) {
				normalButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.VISIBLE);
			} else {
				// When the clear button hides, the trailing view comes back only for an empty
				// field: with the name "Ann" typed, the red required label stays gone.
				normalButton.setVisibility(Utils.isEmpty(field.getText()) ? View.VISIBLE : View.GONE);
				clearButton.setVisibility(View.GONE);
			}
		}
		// In create mode each call also re-evaluates the done button color.
		if(!(this instanceof EditProfileFragment)) {
			updateDoneButtonColor();
		}
	}

	//------------------------------------ Other Protected Methods -------------------------------------

	/**
	 * Shows the given image file as profile image and stores it in the user.
	 */
	public void setProfileImage(File file) {
		// The required hint goes away once any image is set.
		if (requiredLabel != null)
			requiredLabel.setVisibility(View.GONE);
		profileImageView.setImageBitmap(Styles.makeAvatarBitmap(BitmapFactory
				.decodeFile(file.toString())));
		// Stores a file URI string that isProfileImageValid, onConfirm and AvatarUtils.cacheAvatar
		// read later.
		user.setProfileImage(Uri.fromFile(file).toString());
	}

	/**
	 * Shows the received html page: the value is passed to WebViewPage as its "html" extra.
	 */
	public void showTermsPage(String url) {
		// Hides the panel that tosSpan showed before the request.
		loadingPanel.setVisibility(View.GONE);
		Intent newActivityIntent = new Intent(activity, WebViewPage.class);
		newActivityIntent.putExtra("html", url);
		activity.startActivity(newActivityIntent);
		
		AnalyticsTracker.logEvent(AnalyticsEvent.CreateProfileDidSucceed);
	}

	/**
	 * Adds bottom padding while the about field has focus, so that it can be scrolled above the keyboard.
	 */
	public void setKeyboardPadding(boolean show) {
		if (show) {
			// Adds a large fixed bottom padding so the scroll view has room to lift the about
			// field.
			formLayout.setPadding(Styles.paddingH, 0, Styles.paddingH,
					tools.px(350f));
			final ScrollView scrollParent = (ScrollView) formLayout
					.getParent();
			
			// Posting runs the scroll after the layout pass applies the new padding, so the extra
			// scroll range already exists.
			scrollParent.post(new Runnable() {
				public void run() {
					scrollParent.smoothScrollTo(0, aboutField.getBottom());
				}
			});
		} else {
			formLayout.setPadding(Styles.paddingH, 0, Styles.paddingH, 0);
		}
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(User user) {
		// Call before initContent so the name and image are prefilled; otherwise user may come
		// from the saved state.
		this.user = user;
	}

	/**
	 * @see com.daltaro.fragments.BaseLoginFragment#initContent()
	 */
	@Override
	protected void initContent() {
		// Only a standard login view can require a picture; any other loginView leaves the picture
		// optional.
		requireProfilePicture = loginView instanceof StandardLoginAndRegistrationView
				&& ((StandardLoginAndRegistrationView)loginView).isRequireProfilePicture();
		rowParams = Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final TopBar topBar = new TopBar(activity, R.string.create_profile);
		topBar.setBackListener(new OnClickListener() {
			public void onClick(View v) {
				cancelLogin();
			}
		});

		// Setup upper layout
		this.createContentLayout();
		this.addProfileImageSection();
		this.addInputFields();

		// Setup terms checkbox
		final String termsOfService = Resource.getString(R.string.terms_of_services);
		final String termsAccept = Resource.getString(R.string.msg_accept_terms, termsOfService);
		// Finds the terms phrase inside the full message so only that range becomes clickable. If
		// the phrase sat at index 13 with length 16, the span would cover 13 to 29. The message
		// must contain the phrase, since indexOf returns -1 otherwise.
		final int tosIndex = termsAccept.indexOf(termsOfService);
		SpannableString ss2 = new SpannableString(termsAccept);
		ss2.setSpan(tosSpan, tosIndex, tosIndex + termsOfService.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		termsCheckBox = new CheckBox(activity);
		// A CheckBox toggles before its click listener runs, so updateDoneButtonColor sees the new
		// checked state.
		termsCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    onTermsCheckboxClicked();
			}
		});
		termsCheckBox.setFocusable(true);
		termsCheckBox.setGravity(Gravity.CENTER);
		// An explicit id is needed so that termsRule's RIGHT_OF rule can refer to the checkbox.
		termsCheckBox.setId(9001);
		TextView termsLabel = new TextView(activity);
		termsLabel.setPadding(Styles.paddingH, 0, 0, 0);
		termsLabel.setText(ss2);
		termsLabel.setGravity(Gravity.CENTER_VERTICAL);
		// Without this movement method, taps on the label would not reach tosSpan.
		termsLabel.setMovementMethod(LinkMovementMethod.getInstance());
		RelativeLayout termsLayout = new RelativeLayout(activity);
		termsLayout.setPadding(0, Styles.paddingV,0,0);
		RelativeLayout.LayoutParams termsCheckBoxRule  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		termsCheckBoxRule.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		termsLayout.addView(termsCheckBox, termsCheckBoxRule);
		RelativeLayout.LayoutParams termsRule = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		termsRule.addRule(RelativeLayout.RIGHT_OF, termsCheckBox.getId());
		termsLayout.addView(termsLabel, termsRule);
		formLayout.addView(termsLayout, rowParams);

		// Create the menu layout
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.addView(formLayout);

		// Create the done button
		doneButton = Styles.createTextView(R.string.done, Styles.doneFont, Color.WHITE, tools);
		doneButton.setGravity(Gravity.CENTER);
		doneButton.setPadding(Styles.paddingH, Styles.paddingV, Styles.paddingH, Styles.paddingV);
		doneButton.setOnClickListener(this);
		// Only the color shows whether the form is ready; onConfirm does the actual checks.
		doneButton.setBackgroundColor(Styles.doneDisabledColor);
		
		FrameLayout.LayoutParams p = Tools.frameParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		p.setMargins(Styles.margin, Styles.margin, Styles.margin, Styles.margin);
		FrameLayout fl = tools.newFrame();
		fl.addView(doneButton);

		// Create the main view
		this.contentLayout.setLayoutParams(Tools.frameParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		this.contentLayout.addView(topBar);
		// Zero height with weight 1 lets the scroll view take all the space between the top bar
		// and the done button frame.
		this.contentLayout.addView(scrollView, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		this.contentLayout.addView(fl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Background
		addBackgroundLayer();
		setBackgroundImage(R.drawable.splash);

		// Update user in view
		if(user != null) {
			if(!Utils.isEmpty(user.getName())){
				nameField.setText(user.getName());
			}
			if(!Utils.isEmpty(user.getProfileImage())) {
				Styles.loadImage(profileImageView, user.getProfileImage(), Styles.avatarSize);
			}
		}
		
		Requests.sendTrackingPingWithSessionTime(Model.getInstance().getInitData().getTracking().getCreateProfileStart(),
				BaseActivity.getSessionDuration());
	}

	/**
	 * @see com.daltaro.fragments.BaseLoginFragment#onConfirm()
	 */
	@Override
	protected void onConfirm() {
		Requests.sendTrackingPingWithSessionTime(Model.getInstance().getInitData().getTracking()
				.getCreateProfileDoneButtonTap(), BaseActivity.getSessionDuration());

		UserPreferences pref = AppToolkit.getInstance().getPreferences();
		ShareTarget accountType = pref.getAccountType();

		// Fields are copied into user before validation because isFormValid reads user, not the
		// widgets.
		user.setName(nameField.getText().toString());
		user.setProfileLocation(locationField.getText().toString());
		// Submission needs a name, a valid image per isProfileImageValid, and the terms ticked.
		if(isFormValid() && termsCheckBox.isChecked()) {
			
			// The avatar is cached from the stored URI before the account request is sent.
			if (!Utils.isEmpty(user.getProfileImage())) {
				AvatarUtils.cacheAvatar(Uri.parse(user.getProfileImage()));
			}

			loadingPanel.setVisibility(View.VISIBLE);
			// Disabled to block repeated submits; onModelFailure enables it again.
			doneButton.setEnabled(false);
			// Facebook and Twitter accounts update the existing account, and the default type
			// registers a new one; other types send nothing here.
			if (accountType.equals(ShareTarget.FACEBOOK)) {
				Model.getInstance().updateAccount(user);
			} else if (accountType.equals(ShareTarget.TWITTER)) {
				Model.getInstance().updateAccount(user);
			} else if (accountType.equals(ShareTarget.DEFAULT)) {
				pref.setAccountType(accountType);
				Model.getInstance().register(user);
			}
		} else {
			loadingPanel.setVisibility(View.GONE);
			doneButton.setEnabled(true);
			
			// Only the first failing check is reported, in order: terms, then name, then image.
			if (!termsCheckBox.isChecked()) {
				Styles.showMessage(activity, Resource.getString(R.string.accept_terms));
			} else if (Utils.isEmpty(user.getName())) {
				Styles.showMessage(activity, Resource.getString(R.string.user_name_empty));
			} else if(!isProfileImageValid()) {
				Styles.showMessage(activity, Resource.getString(R.string.profile_photo_empty));
			}
		}
	}

	/**
	 * Creates the layout where the controls will be added
	 */
	public void createContentLayout() {
		// Must run before addProfileImageSection and addInputFields, which add their rows to
		// formLayout.
		this.formLayout = new LinearLayout(activity);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		formLayout.setPadding(Styles.paddingH, 0, Styles.paddingH, 0);
		formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Adds the section that contains the profile image
	 */
	public void addProfileImageSection() {
		// The label has to exist before the frame is built so it can be layered over the image.
		if(requireProfilePicture) {
			addRequiredLabel();
		}
		this.profileImageView = new ImageView(activity);
		this.profileImageView.setImageResource(R.drawable.profile_camera);
		this.profileImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				launchCamera();
			}
		});
		this.profileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		FrameLayout fl;
		if(requireProfilePicture) {
			// The label is a second child of the same frame, drawn over the image.
			fl = tools.newFrame(this.profileImageView, requiredLabel);
		} else {
			fl = tools.newFrame(this.profileImageView);
		}
		fl.setLayoutParams(Tools.frameParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		fl.setPadding(0, Styles.topPadding, 0, Styles.bottomPadding);
		// An outer frame wraps the image frame so its centre gravity applies across the full-width
		// row.
		this.formLayout.addView(tools.newFrame(fl), rowParams);
	}

	/**
	 * Adds the input fields to the view
	 */
	public void addInputFields() {
		boolean viewMode = this instanceof EditProfileFragment;

		// dummy view that takes the initial focus
		View focusTaker = tools.newView();
		focusTaker.setFocusable(true);
		focusTaker.setFocusableInTouchMode(true);
		focusTaker.requestFocus();

		// Name
		nameField = Styles.createEditText(R.string.name, tools);
		// The flags are ORed onto the existing input type: no suggestions, person-name variation,
		// and each word capitalised.
		nameField.setInputType(nameField.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_PERSON_NAME
				| InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_WORDS);

		// Location
		locationField = Styles.createEditText(R.string.location, tools);
		// In edit mode the about field follows, so the location field offers Next; in create mode
		// it is the last field, so it offers Done.
		locationField.setImeOptions(viewMode ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);

		// About
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(Config.ABOUT_MAX_LENGTH);
		aboutField = Styles.createEditText(
				Resource.getString(R.string.tell_us_about_yourself),
				tools);
		// Single-line mode keeps the Done action instead of newline, while unlimited lines and no
		// horizontal scrolling let the text wrap visually.
		aboutField.setSingleLine(true);
		aboutField.setMaxLines(Integer.MAX_VALUE);
		aboutField.setHorizontallyScrolling(false);
		aboutField.setFilters(filterArray);
		aboutField.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Name required
		final TextView requiredName = Styles.createTextView(R.string.required,
				Styles.requiredNameFont, Color.RED, tools);
		// Location GPS icon
		ImageView gps = new ImageView(activity);
		gps.setImageResource(R.drawable.gps_icon);
		gps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLocation();
			}
		});
		gps.setPadding(Styles.paddingV, Styles.margin, Styles.paddingSmall, Styles.margin);

		// Add the views to the layout
		formLayout.addView(focusTaker);
		// Each field is wrapped with its clear button, then addFieldRow inserts the trailing view
		// right after the field.
		formLayout.addView(addFieldRow(wrapWithClearButton(nameField), requiredName), rowParams);
		formLayout.addView(addFieldRow(wrapWithClearButton(locationField), gps), rowParams);

		// The about field is only shown in edit mode
		if (viewMode) {
			formLayout.addView(wrapWithClearButton(aboutField), rowParams);
			// The editor listener goes on the last field of each mode, so pressing Done there
			// reaches onEditorAction.
			aboutField.setOnEditorActionListener(this);
		} else {
			locationField.setOnEditorActionListener(this);
		}
	}

	/**
	 * Updates the color of the done button
	 */
	public void updateDoneButtonColor() {
		// All three conditions must hold for the enabled color: a name typed, a valid image, and
		// the terms ticked.
		if(!Utils.isEmpty(nameField.getText()) && isProfileImageValid() && termsCheckBox.isChecked()) {
			doneButton.setBackgroundColor(Styles.doneEnabledColor);
		} else {
		    doneButton.setBackgroundColor(Styles.doneDisabledColor);
		}
	}

	public void onTermsCheckboxClicked() {
	    updateDoneButtonColor();
	}
	
	/**
	 * Gets the device GPS location.
	 */
	public void requestLocation() {
		// Only the network provider is consulted; if it is off, a message about GPS being off is
		// shown.
		LocationManager locationManager = (LocationManager) Kit.getSystemService(Context.LOCATION_SERVICE);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (networkEnabled) {
			// obtain last known location from the network provider
			Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// With no cached fix, a single update is requested; a null looper means the callback
			// runs on the calling thread's looper.
			if (loc == null) {
				locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
			} else {
				// A cached fix is geocoded right away.
				onLocationChanged(loc);
			}
			// Shown in the success branches; LocationGeocodeTask hides it once geocoding finishes.
			loadingPanel.setVisibility(View.VISIBLE);
		} else {
			// show GPS disabled message
			Styles.showMessage(activity, Resource.getString(R.string.gps_off));
		}
	}

	/**
	 * Opens the camera screen to pick a profile image.
	 */
	public void launchCamera() {
		// croppedFile is null when onActivityCreated could not create a temp file, so the camera
		// is not opened and a storage message is shown.
		if(croppedFile == null) {
			Toast.makeText(activity, Resource.getString(R.string.external_storage), Toast.LENGTH_LONG).show();
		} else {
			// The result comes back through onActivityResult under the CAMERA request code.
			WorkspaceActivity.launchForResult(this, null, null, ScreenType.CAMERA.requestCode, MediaCreationMode.IMAGE_PROFILE);
		}
    }
	
	/**
	 * @return true if the name is set and the profile image is valid
	 */
	public boolean isFormValid() {
		return !Utils.isEmpty(user.getName()) && isProfileImageValid();
	}

	/**
	 * @see com.daltaro.fragments.BaseLoginFragment#onAction()
	 */
	@Override
	public void onAction() {
		super.onAction();
		// Padding is re-applied only while the about field is focused and its bottom has moved
		// since the last check.
		if (this.focusedField != null && focusedField == aboutField
				&& aboutField.getBottom() != lastBottom) {
			lastBottom = aboutField.getBottom();
			setKeyboardPadding(aboutField.hasFocus());
		}
	}

	//---------------------------------------- Callback Methods ----------------------------------------

	/**
	 * @see com.daltaro.fragments.BaseLoginFragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Restores the saved user only when setUser has not already supplied one.
		if(user == null && savedInstanceState != null) {
			user = (User)savedInstanceState.getSerializable("user");
		}
		
		// A saved path is reused only when croppedFile is still unset; in any other case,
		// including an already set croppedFile, a fresh temp file is created.
		if(croppedFile == null && savedInstanceState != null && savedInstanceState.getString("croppedFile") != null) {
			croppedFile = new File(savedInstanceState.getString("croppedFile"));
		} else {
		    croppedFile = VictoriousHelper.createTempPhotoFile();
		}
	}

	/**
	 * @see com.daltaro.fragments.BaseLoginFragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, so the current image stays.
		if(resultCode != Activity.RESULT_CANCELED) {
			ScreenType type = ScreenType.fromCode(requestCode);
			Bitmap bitmap = null;
			switch (type) {
				case CAMERA:
					if(resultCode == Activity.RESULT_OK){
						pickedImageFile = VictoriousHelper.getFileFromIntent(data);
						
						// If cropping starts, the image arrives later as a CROP result; if it
						// cannot start, the picked file is decoded directly.
						if(!VictoriousHelper.cropImageForFragmentWithSize(this, pickedImageFile, croppedFile, Styles.avatarSize, Styles.avatarSize)) {
							bitmap = Styles.decodeBitmap(pickedImageFile);
						}
					}

					// Logged for any camera result that was not cancelled.
					AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectImageForEditProfile);
					break;
				case CROP:
					bitmap = Styles.decodeBitmap(croppedFile);
					break;
				default:
					break;
			}
			
			if(bitmap != null) {
				// The bitmap is written to a new temp file, and pickedImageFile then points at
				// that copy.
				pickedImageFile = VictoriousHelper.saveBitmapToTempFile(bitmap);
				if(pickedImageFile != null && pickedImageFile.exists()){
					setProfileImage(pickedImageFile);
				}
			}
		}
	}

	/**
	 * On field focus changed.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		super.onFocusChange(view, hasFocus);
		if (view instanceof EditText) {
			// Focus on the about field switches the keyboard padding on, and losing focus switches
			// it off.
			if (view == aboutField) {
				lastBottom = aboutField.getBottom();
				setKeyboardPadding(hasFocus);
			}
		}
	}

	/**
	 * @see com.daltaro.callback.ApiCallback#onFailure(com.daltaro.callback.ServiceException)
	 */
	@Override
	public void onFailure(ServiceException e) {
		loadingPanel.setVisibility(View.GONE);
		VictoriousHelper.logRequestError(e);
		// The exception text is logged as the error parameter of the validation-failure event.
		VictoriousHelper.createTrackingEvent()
			.addParam(AnalyticsParam.ErrorMessage, e.toString())
			.logEventWithParams(AnalyticsEvent.CreateProfileValidationDidFail);
	}

	@Override
	public void onFailure(Throwable e) {
		onFailure((ServiceException) e);
	}

	/**
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Reverse geocoding runs in LocationGeocodeTask, which fills locationField and hides the
		// loading panel.
		new LocationGeocodeTask(this).execute(location);
	}

	/**
	 * @see com.daltaro.fragments.BaseLoginFragment#onModelChanged(com.daltaro.model.Model, com.daltaro.model.Model.Event, java.lang.Object)
	 */
	@Override
	public void onModelChanged(Model model, Event event, Object data) {
		// Reads the model's current user, not this fragment's user field.
		User user = Model.getInstance().getUser();
		String userProfileImage = user.getProfileImage();

		// When an image was picked and shown but the model user has none, a local avatar path is
		// set in its place.
		if(pickedImageFile != null && profileImageView != null && profileImageView.getDrawable() != null && Utils.isEmpty(userProfileImage)) {
			Model.getInstance().getUser().setProfileImage("local_avatar/80x80.jpg");
		}

		// The temp image is removed once the model has changed.
		if(pickedImageFile != null && pickedImageFile.exists()) {
			pickedImageFile.delete();
		}
		
		super.onModelChanged(model, event, data);
	}
	
	/**
	 * @see com.daltaro.fragments.BaseLoginFragment#onModelFailure(com.daltaro.model.Model, com.daltaro.model.Model.Event, java.lang.Throwable)
	 */
	@Override
	public void onModelFailure(Model model, Event event, Throwable ex) {
		// Re-enables the button that onConfirm disabled, so the user can try again.
		if(doneButton != null) {
			doneButton.setEnabled(true);
		}
		super.onModelFailure(model, event, ex);
	}
	
	/**
	 * @see com.daltaro.fragments.BaseLoginFragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so account updates are heard only while this
		// fragment is resumed.
		Model.getInstance().removeListener(this, Event.ACCOUNT_UPDATE);
	}

	/**
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * @see com.daltaro.fragments.BaseLoginFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		Model.getInstance().addListener(this, Event.ACCOUNT_UPDATE);
	}

	/**
	 * @see com.daltaro.fragments.BaseLoginFragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The croppedFile path is saved so that a crop result arriving after recreation decodes
		// the same file.
		outState.putSerializable("user", user);
		if(croppedFile != null) {
			outState.putString("croppedFile", croppedFile.getAbsolutePath());
		}
	}

	/**
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * @see com.daltaro.callback.ApiCallback#onSuccess(java.lang.Object)
	 */
	@Override
	public void onSuccess(Object data) {
		// for TermsOfService
		showTermsPage((String) data);
	}
}
