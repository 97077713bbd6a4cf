/*
 * Shared base for the login-style dialog screens. onCreateView stacks a blurred background frame,
 * a content column and a hidden loading panel, then hands the column to the subclass's
 * initContent. createLoginForm builds the email, password and confirm fields. Each field is
 * wrapped with a clear button, which focus changes and delayed text-change callbacks show or hide
 * through focusedField. Submit clicks go to the subclass's onConfirm. The forgot-password link
 * leads to a reset dialog whose request reports back through onSuccess and onFailure. While
 * resumed, the fragment listens for the model's LOGIN event and dismisses itself when a login or
 * account update arrives.
 */
package com.daltaro.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.DeepLinkActivity;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ErrorCode;
import com.daltaro.callback.ServiceException;
import com.daltaro.filters.LightBlurFilter;
import com.daltaro.imaging.FormValidator;
import com.daltaro.imaging.ValidationError;
import com.daltaro.model.LoginAndRegistrationView;
import com.daltaro.model.LoginAndRegistrationView.StandardLoginAndRegistrationView;
import com.daltaro.model.Model;
import com.daltaro.model.Scaffold;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.event.ActionListener;
import com.evlalio.android.event.DelayedTextWatcher;
import com.evlalio.android.view.LoadingPanel;
import com.evlalio.util.Utils;

import java.util.Locale;

/**
 * Parent of all login fragments. Contains common layout, properties, and behavior.
 */
public abstract class BaseLoginFragment extends SidedDialogFragment implements View.OnClickListener, View.OnFocusChangeListener,
		ApiCallback, Model.ModelListener, ActionListener
{
	private static final String logTag = "Victorious:" + BaseLoginFragment.class.getName();

	/**
	 * Set only in onCreateView, and only when the model has init data; otherwise scaffold and
	 * loginView stay null. A null loginView fails the instanceof checks in createLoginForm, so no
	 * confirm field is used.
	 */
	protected Scaffold scaffold;
	protected LoginAndRegistrationView loginView;


	protected LinearLayout contentLayout;
	protected LoadingPanel loadingPanel;
	protected FrameLayout backgroundFrame;
	/**
	 * emailField, passwordField and confirmPasswordField are created by createLoginForm.
	 * resetEmailField is created only by showResetPasswordDialog, so submitForgotPassword and
	 * onResetEmailSent need that dialog to have been shown first.
	 */
	protected EditText emailField;
	protected EditText resetEmailField;
	protected EditText passwordField;
	protected EditText confirmPasswordField;
	protected Button submitButton;


	/**
	 * One span per fragment, reused by every createLoginForm call.
	 */
	private ClickableSpan forgotPasswordSpan = new ForgotPasswordSpan( this );
	/**
	 * Last EditText that gained focus. onFocusChange sets it and onAction reads it; it is not
	 * cleared when focus leaves.
	 */
	protected EditText focusedField;


	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Stays null and is returned as-is when the model singleton or its init data is missing,
		// so no views are built and initContent never runs.
		FrameLayout rootView = null;
		if ( Model.getInstance() != null && Model.getInstance().getInitData() != null )
		{
			scaffold = Model.getInstance().getInitData().getScaffold();
			loginView = scaffold.getLoginAndRegistrationView();

			contentLayout = new LinearLayout( activity );
			contentLayout.setGravity( Gravity.FILL );
			contentLayout.setOrientation( LinearLayout.VERTICAL );
			backgroundFrame = tools.newFrame();
			loadingPanel = new LoadingPanel( getActivity(), android.R.attr.progressBarStyle );
			loadingPanel.setVisibility( View.GONE );
			rootView = (FrameLayout) super.onCreateView( inflater, container, savedInstanceState );
			// The parent may return null, in which case a plain frame is used instead.
			if ( rootView == null ) rootView = tools.newFrame();

			// The order of adding sets the drawing order: background at the bottom, content above
			// it, and the loading panel on top so it covers the form.
			rootView.addView( backgroundFrame, Tools.frameParam( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER ) );
			rootView.addView( contentLayout, Tools.frameParam( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP ) );
			rootView.addView( loadingPanel, Tools.frameParam( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER ) );
			rootView.setLayoutParams( new ViewGroup.LayoutParams( tools.width(), tools.height() ) );
			// Runs last so subclasses can rely on contentLayout, backgroundFrame and loadingPanel
			// already existing.
			initContent();

		}
		return rootView;
	}


	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Must be called in onCreate, before the dialog is created, for the frameless full-screen
		// style to apply.
		setStyle( STYLE_NO_FRAME, R.style.FullDialogFragment );
	}


	protected abstract void initContent();


	/**
	 * Confirm button has been clicked. Bubble up the click event to concrete implementations.
	 */
	protected void onConfirm()
	{
	}


	/**
	 * @return Layout containing fields for email, password, and a submit button.
	 */
	protected ViewGroup createLoginForm( boolean registering, boolean login )
	{
		// An invisible focusable view takes focus first so no text field starts focused, which
		// keeps their hints visible and their clear buttons hidden.
		View focusView = tools.stamp( tools.newView(), R.id.focus );
		focusView.setFocusable( true );
		focusView.setFocusableInTouchMode( true );
		focusView.requestFocus();

		emailField = Styles.createEditText( R.string.email_address, tools );
	emailField.setImeOptions( EditorInfo.IME_ACTION_NEXT );

	// Set layout and text for each field
	emailField.setInputType( emailField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
	emailField.setText( VictoriousHelper.getGoogleAccountEmail( activity ) );
	passwordField = Styles.createEditText( R.string.password, tools );
	passwordField.setTransformationMethod( PasswordTransformationMethod.getInstance() );
	passwordField.setInputType( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD );

	// the password field is the last one unless registering or a confirm field is configured
	boolean singleField = !registering &&
							!( loginView instanceof StandardLoginAndRegistrationView &&
							  ( (StandardLoginAndRegistrationView) loginView ).isConfirmPassword() );
	if ( singleField )
		{
			passwordField.setImeOptions( EditorInfo.IME_ACTION_DONE );
		}
		else
		{
			passwordField.setImeOptions( EditorInfo.IME_ACTION_NEXT );
		}


		// Always built, but added to the form only when the confirm condition further down holds.
		confirmPasswordField = Styles.createEditText( R.string.confirm_password, tools );
		confirmPasswordField.setImeOptions( EditorInfo.IME_ACTION_DONE );
		confirmPasswordField.setTransformationMethod( PasswordTransformationMethod.getInstance() );
		confirmPasswordField.setInputType( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD );

		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		inputParams.setMargins( 0, 0, 0, Styles.spacing );

		// This fragment is the click listener, so taps reach onClick and then onConfirm.
		submitButton = tools.newButton( registering ? R.string.sign_up : R.string.login, this );
        submitButton.setSingleLine( true );
		submitButton.setBackground( Styles.getButtonBackground() );
		submitButton.setTextColor( Color.WHITE );
		submitButton.setTypeface( Styles.buttonFont.getTypeface() );
		tools.setTextSize( submitButton, Styles.buttonFont.getFontSize() );

		final Button btnCancel = new Button( activity );
		btnCancel.setOnClickListener( new CancelClickListener( this ) );
		btnCancel.setSingleLine( true );
		btnCancel.setBackgroundResource( R.drawable.black_border_btn );
		btnCancel.setTextColor( Color.BLACK );
		btnCancel.setTypeface( Styles.buttonFont.getTypeface() );
		tools.setTextSize( btnCancel, Styles.titleFont.getFontSize() );

		// The clickable range is where the reset_here text appears inside the formatted
		// forgot_password_x string, so that string must contain it; indexOf returns -1 otherwise.
		String hereLink = Resource.getString( R.string.reset_here );
		String content = Resource.getString( R.string.forgot_password_x, hereLink );
		final int linkPos = content.indexOf( hereLink );
		SpannableString spannedText = new SpannableString( content );
		spannedText.setSpan( forgotPasswordSpan, linkPos, linkPos + hereLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

		TextView forgotYourPasswordLink = Styles.createTextView( "", Styles.bodyFont, Color.BLACK, tools );
		forgotYourPasswordLink.setText( spannedText );
		forgotYourPasswordLink.setPadding( 0, Styles.padding, 0, Styles.padding );
		forgotYourPasswordLink.setGravity( Gravity.CENTER );
		// ClickableSpan only receives taps when the TextView uses a LinkMovementMethod.
		forgotYourPasswordLink.setMovementMethod( LinkMovementMethod.getInstance() );

        LinearLayout buttons = new LinearLayout( activity );
		buttons.setPadding( 0, Styles.padding, 0, Styles.paddingSmall );
        // Zero widths with weights .4 and .6 split the row 40/60 between cancel and submit, with a
        // margin of 5 on each button's facing side.
        buttons.addView( btnCancel, tools.setMargin( Tools.linearParam( 0, ViewGroup.LayoutParams.MATCH_PARENT, .4f ), 0, 0, 5, 0 ) );
		buttons.addView( submitButton, tools.setMargin( Tools.linearParam( 0, ViewGroup.LayoutParams.WRAP_CONTENT, .6f ), 5, 0, 0, 0 ) );

		final LinearLayout form = new LinearLayout( activity );
		form.setOrientation( LinearLayout.VERTICAL );
		form.setPadding( Styles.padding, Styles.paddingLarge, Styles.padding, Styles.padding );
		form.addView( focusView );

		// Layout by flags: (false,false) gives email, password, buttons and the forgot link.
		// (true,false) gives email, password, confirm if configured, and buttons. (false,true)
		// drops the email field and the forgot link and may add confirm.
		if ( !login ) form.addView( wrapWithClearButton( emailField ), inputParams );
		form.addView( wrapWithClearButton( passwordField ), inputParams );

		final boolean confirm = ( registering || login ) &&
				loginView instanceof StandardLoginAndRegistrationView &&
				( (StandardLoginAndRegistrationView) loginView ).isConfirmPassword();
		if ( confirm ) form.addView( wrapWithClearButton( confirmPasswordField ), inputParams );
        form.addView( buttons, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		if ( !registering && !login ) form.addView( forgotYourPasswordLink, inputParams );

		// Each call adds another solid-colour child layer to backgroundFrame, drawn over the
		// blurred splash drawable set as the frame's own background.
		addBackgroundLayer();
		setBackgroundImage( R.drawable.splash );

		// The form sits in a ScrollView so it can scroll when it is taller than the available
		// space.
		final ScrollView scroller = new ScrollView( activity );
		scroller.setVerticalScrollBarEnabled( false );
		scroller.addView( form );
		return scroller;
	}


	public LinearLayout wrapWithClearButton( EditText field )
	{
		// The watcher gets this fragment as its ActionListener, so onAction re-checks the clear
		// button after edits.
		field.addTextChangedListener( new DelayedTextWatcher( field, this ) );
		field.setOnFocusChangeListener( this );

		final ImageView imageView = tools.newImage( R.drawable.cancel_button );
		imageView.setPadding( Styles.paddingSmall, Styles.paddingTiny, Styles.paddingSmall, Styles.paddingTiny );
		// Starts hidden; focus and text changes decide when it shows.
		imageView.setVisibility( View.GONE );
		imageView.setOnClickListener( new ClearButtonListener( this, field ) );

		// Children are added in the order field, then clear button; setClearButtonVisible relies
		// on the button being child 1.
		LinearLayout linearLayout = new LinearLayout( activity );
		linearLayout.setGravity( Gravity.CENTER_VERTICAL );
		linearLayout.setBackgroundResource( R.drawable.registration_textfield );
		linearLayout.addView( field, Tools.linearParam( 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f ) ); // weight to push the x to the right
		linearLayout.addView( imageView );
		return linearLayout;
	}


	protected void addBackgroundLayer()
	{
		final FrameLayout content = tools.newFrame();
		// Solid layer filled with Styles.backgroundColor.
		content.setBackgroundColor( Styles.backgroundColor );
		backgroundFrame.addView( content );
	}


	public void setBackgroundImage( int imgResId )
	{
		setBackgroundBitmap( Resource.getBitmap( imgResId ) );
	}


	@Override
	protected void applyWindowStyle( Dialog dialog )
	{
		// The push animation is written into the window attributes before the parent's styling
		// runs on the same dialog.
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.windowAnimations = R.style.PushAnimationDialog;
		super.applyWindowStyle( dialog );
	}


	public void setBackgroundBitmap( Bitmap bitmap )
	{
		LightBlurFilter filter = new LightBlurFilter( "" );
		// The bitmap is blurred through LightBlurFilter and replaces any earlier background
		// drawable of backgroundFrame.
		backgroundFrame.setBackground( new BitmapDrawable( getResources(), filter.filter( bitmap, null ) ) );
	}


	/**
	 * Sets visibility of x to clear text field
	 *
	 * @param field
	 */
	protected void setClearButtonVisible( EditText field, boolean visible )
	{
		// Only fields wrapped by wrapWithClearButton have a LinearLayout parent; any other field
		// is left untouched.
		if ( field.getParent() instanceof LinearLayout )
		{
			View cancelButton = ( (LinearLayout) field.getParent() ).getChildAt( 1 );
			if ( visible ) cancelButton.setVisibility( View.VISIBLE );
			else cancelButton.setVisibility( View.GONE );
		}
	}


	protected void showEditDialog( User user )
    {
        // Reuses an existing profile fragment found by tag, or creates one. It is shown only if
        // not already added, so repeated calls update the user without stacking dialogs.
        Fragment taggedFragment = getFragmentManager().findFragmentByTag( VictoriousHelper.createProfileFragmentClassName );
        CreateProfileFragment frag = taggedFragment instanceof CreateProfileFragment ? (CreateProfileFragment) taggedFragment : new CreateProfileFragment();
        frag.setUser(user);
        if ( !frag.isAdded() ) frag.show( getFragmentManager(), VictoriousHelper.createProfileFragmentClassName );
    }


	public void onResetEmailSent( String deviceToken )
	{
		// Success callback for the reset request, reached through onSuccess with the device token.
		loadingPanel.setVisibility( View.GONE );

		// Inside ForgotPasswordFragment the token is stored in its arguments, which must be
		// non-null, and a toast confirms. From any other screen, ForgotPasswordFragment is opened
		// and the token and email are saved to preferences.
		if ( this instanceof ForgotPasswordFragment )
		{
			getArguments().putString( "device_token", deviceToken );
			Toast.makeText( activity, R.string.email_sent, Toast.LENGTH_LONG ).show();

		}
		else
		{
			ForgotPasswordFragment.show( activity, deviceToken, resetEmailField.getText().toString() );
			UserPreferences prefs = AppToolkit.getInstance().getPreferences();
			prefs.setDeviceToken( deviceToken );
			prefs.setResetEmail( resetEmailField.getText().toString() );
			AnalyticsTracker.logEvent( AnalyticsEvent.ResetPasswordDidSucceed );
		}
	}


	protected void showResetPasswordDialog()
	{
		TextView titleLabel = Styles.createTextView( R.string.reset_password, Styles.titleFont, Color.BLACK, tools );
		titleLabel.setPadding( Styles.paddingLarge, Styles.paddingTop, Styles.paddingLarge, Styles.paddingBottom );

		TextView messageLabel = Styles.createTextView( R.string.msg_enter_email, Styles.bodyFont, Styles.titleColor, tools );
		messageLabel.setPadding( Styles.paddingLarge, 0, Styles.paddingLarge, Styles.spacing );

		// A new field is created on each call, so submitForgotPassword reads the email from the
		// most recently shown dialog.
		resetEmailField = Styles.createEditText( R.string.email_address, Styles.fieldFont, Color.BLACK, tools );
		resetEmailField.setSingleLine();
		resetEmailField.setBackgroundResource( R.drawable.lt_gray_border );

		// Set layout and text for each field
		resetEmailField.setImeOptions( EditorInfo.IME_ACTION_NEXT );
		resetEmailField.setInputType( resetEmailField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );

		LinearLayout.LayoutParams editParams = Tools.linearParam( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		editParams.setMargins( Styles.paddingLarge, Styles.paddingLarge, Styles.paddingLarge, Styles.marginBottom );

		LinearLayout layout = new LinearLayout( activity );
		layout.setOrientation( LinearLayout.VERTICAL );
		layout.addView( titleLabel );
		layout.addView( messageLabel );
		// Divider line one pixel tall across the full width.
		layout.addView( tools.newView( Styles.dividerColor ), ViewGroup.LayoutParams.MATCH_PARENT, tools.px( 1f ) );
		layout.addView( resetEmailField, editParams );

		// A null negative-button listener makes AlertDialog just dismiss; the positive button goes
		// to ResetPasswordConfirmListener.
		new AlertDialog.Builder( activity, AlertDialog.THEME_HOLO_LIGHT ).setView( layout )
																		  .setPositiveButton( Resource.getString(
																				  R.string.reset ).toUpperCase(
																				  Locale.getDefault() ),
																				  new ResetPasswordConfirmListener(
																						  this ) )
																		  .setNegativeButton( Resource.getString(
																				  R.string.cancel ).toUpperCase(
																				  Locale.getDefault() ), null )
																		  .show();

		AnalyticsTracker.logEvent( AnalyticsEvent.UserDidSelectResetPassword );
	}


	public void clearText(EditText field)
	{
		Editable text = field.getText();
		text.clear();
	}


	public void submitForgotPassword()
	{
		ValidationError error;
		// When offline, an error with no field is built instead of validating. An invalid email
		// yields the validator's error, and no request is sent in either case.
		if ( AppToolkit.isNetworkOnline() )
		{
			error = FormValidator.validateEmail( resetEmailField );
			if ( error == null )
			{
				loadingPanel.setVisibility( View.VISIBLE );
				// This fragment is the ApiCallback, so the result comes back through onSuccess or
				// onFailure.
				Requests.forgotPwd( this, resetEmailField.getText().toString() );
			}
		}
		else error = new ValidationError( null, R.string.internet_not_conntected );

		if ( error != null )
		{
			Styles.showMessage( activity, Resource.getString( error.messageResId ) );
			error.requestFocusOnField();
		}
	}


	@Override
	public void onClick( View view )
	{
		// The submit button is the only view in this class that registers this fragment as its
		// click listener.
		onConfirm();
	}


	public void cancelLogin()
	{
		// Removes the fragment with a transaction commit rather than dismiss, then records the
		// cancel event.
		getFragmentManager().beginTransaction().remove( this ).commit();
		AnalyticsTracker.logEvent( AnalyticsEvent.UserDidCancelLogin );
	}


	@Override
	public void onFocusChange( View view, boolean hasFocus )
	{
		if ( view instanceof EditText )
		{
			EditText field = (EditText) view;
			// On gaining focus the hint is made transparent and the clear button shows if the
			// field has text; on losing focus the button hides and the hint colour is restored.
			if ( hasFocus )
			{
				focusedField = field;
				field.setHintTextColor( Resource.getColor( android.R.color.transparent ) );

				// Always show the cancel button when EditText gains focus if not empty text.
				if ( !Utils.isEmpty( field.getText() ) ) setClearButtonVisible( field, true );
			}
			else
			{
				setClearButtonVisible( field, false );
				field.setHintTextColor( Styles.hintColor );
			}
		}
	}


	@Override
	public void onAction()
	{
		// Called back by the DelayedTextWatcher. It shows the clear button for the last-focused
		// field when that field has text and hides it when empty.
		if ( focusedField != null )
		{
			if ( !Utils.isEmpty( focusedField.getText() ) ) setClearButtonVisible( focusedField, true );
			else setClearButtonVisible( focusedField, false );
		}
	}


	@Override
	public void onModelChanged( Model model, Model.Event action, Object source )
	{
		if ( action == Model.Event.LOGIN || action == Model.Event.ACCOUNT_UPDATE )
		{
			// Dismiss only while showing and resumed, since a dismiss commits a fragment
			// transaction, which cannot be done after state has been saved.
			if ( getDialog() != null && getDialog().isShowing() && isResumed() ) dismiss();
			// Dereferences scaffold, so this path needs onCreateView to have found init data.
			if ( scaffold.isShowLoginOnStartup() && getActivity() instanceof DeepLinkActivity )
			{
				( (DeepLinkActivity) getActivity() ).showWelcome();
			}
		}
	}


	@Override
	public void onModelFailure( Model model, Model.Event action, Throwable error )
	{
		// loadingPanel is null if onCreateView never built the views.
		if ( loadingPanel != null ) loadingPanel.setVisibility( View.GONE );
		// Only a ServiceException carries a server message to display; every error is logged.
		if ( error instanceof ServiceException )
		{
			String message = ( (ServiceException) error ).getError().getMessage();
			Styles.showMessage( activity, message );
		}
		VictoriousHelper.logRequestError( error );
	}


	@Override
	public void onPause()
	{
		super.onPause();
		// Paired with onResume, so model events arrive only between resume and pause; only the
		// LOGIN event is registered here.
		Model.getInstance().removeListener( this, Model.Event.LOGIN );
	}


	@Override
	public void onResume()
	{
		super.onResume();
		Model.getInstance().addListener( this, Model.Event.LOGIN );
	}

	@Override
	public void onSuccess( Object response )
	{
		// The forgot-password response is treated as the device token string.
		onResetEmailSent( (String)response );
	}

	@Override
	public void onFailure( ServiceException error )
	{
		loadingPanel.setVisibility( View.GONE );
		// Only a not-exists error shows the email-not-found alert. Every failure is logged and
		// counted as a reset validation failure.
		if ( error.getError().equals(ErrorCode.DOES_N0T_EXIST ) )
		{
			Styles.showAlert( activity, R.string.invalid_email_address, R.string.msg_email_not_found, tools );
		}
		VictoriousHelper.logRequestError( error );
		AnalyticsTracker.logEvent( AnalyticsEvent.ResetPasswordValidationDidFail );
	}

	@Override
	public void onFailure( Throwable error )
	{
		// Sends generic failures to the ServiceException overload.
		onFailure( (ServiceException)error );
	}
}
