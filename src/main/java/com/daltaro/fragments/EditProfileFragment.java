/*
 * Lets the signed-in user edit their name, location, tagline and profile image using the parent's
 * form fields and loading panel. initContent builds a top bar with back and save, fills the fields
 * from the model's current user, and starts loading a blurred, screen-width profile image as the
 * background through ProfileImageListener. Saving copies the field text into the user, disables
 * save, and sends the model's updateAccount a new User carrying only the editable values. A
 * failure hides the spinner and re-enables save, while success is left to the inherited
 * onModelChanged dismiss.
 */
package com.daltaro.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.imaging.AppImageLoader;
import com.daltaro.imaging.AvatarUtils;
import com.daltaro.imaging.RenderScriptBlur;
import com.daltaro.model.Model;
import com.daltaro.model.User;
import com.daltaro.view.TopBar;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.io.File;

/**
 * Allow the user to edit the profile information
 */
public class EditProfileFragment extends CreateProfileFragment
{
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener = new ProfileImageListener( this );

	private View saveButton;


	/**
	 * Load and set the blurred background image
	 */
	private void loadProfileImage( String profileImage )
	{
		// An empty URL gives a plain white background and no load.
		if ( VictoriousHelper.isEmpty( profileImage ) ) backgroundFrame.setBackgroundColor( Color.WHITE );
		else
		{
			// The loader's post-processor blurs the bitmap before it reaches imageListener, which
			// therefore sets it without further filtering.
			DisplayImageOptions options =
					new DisplayImageOptions.Builder().bitmapConfig( Bitmap.Config.ARGB_8888 )
																		 .postProcessor( new RenderScriptBlur( 10 ) )
																		 .build();


			AppImageLoader.getInstance().loadImage( profileImage, options, imageListener );
		}
	}


	/**
	 * Set the profile image and reload the blurred background from it.
	 *
	 * @param imageFile image file
	 */
	@Override
	public void setProfileImage( final File imageFile )
	{
		super.setProfileImage( imageFile );
		// The local file becomes a file Uri string so the same loader can fetch and blur it.
		loadProfileImage( Uri.fromFile( imageFile ).toString() );
	}


	@Override
	protected void initContent()
	{
		// This is the model's user object itself, so onConfirm edits it in place before the
		// request.
		user = Model.getInstance().getUser();
		rowParams = Tools.linearParam( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );

		// Top Bar
		final TopBar topBar = new TopBar( activity, R.string.edit_profile );
		topBar.setBackListener( new BackClickListener( this ) );
		// Save taps go to this fragment's onClick and on to onConfirm.
		topBar.addTextButton( R.string.save, this );
		saveButton = topBar.getTextButton();

		createContentLayout();
		addProfileImageSection();
		addInputFields();

		final ScrollView scroller = new ScrollView( activity );
		scroller.setVerticalScrollBarEnabled( false );
		scroller.addView( formLayout );

		// Add to content
		contentLayout.setLayoutParams( Tools.frameParam( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER ) );
		contentLayout.addView( topBar );
		// Zero height with weight 1 lets the scroller fill all the height left under the top bar.
		contentLayout.addView( scroller, Tools.linearParam( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f ) );

		nameField.setText( Utils.blankIfNull( user.getName() ) );
		locationField.setText( Utils.blankIfNull( user.getProfileLocation() ) );
		aboutField.setText( Utils.blankIfNull( user.getProfileTagline() ) );
		// Keeps the name field's clear button hidden right after its text is filled in.
		setClearButtonVisible( nameField, false );

		// Load profile image
		Styles.loadImage( profileImageView, VictoriousHelper.getProfileImageUrl( user ), Styles.avatarSize );

		// Preload background image
		Point deviceSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize( deviceSize );
		// Asks for an image URL sized to the display width in pixels.
		loadProfileImage( VictoriousHelper.getProfileImageUrlForWidth( user, deviceSize.x ) );
	}


	@Override
	protected void onConfirm()
	{
		user.setName( nameField.getText().toString() );
		user.setProfileLocation( locationField.getText().toString() );
		user.setProfileTagline( aboutField.getText().toString() );

		loadingPanel.setVisibility( View.VISIBLE );
		// Save stays disabled until onModelFailure re-enables it, which blocks repeat submissions
		// while the request runs.
		saveButton.setEnabled( false );

		Uri uri = AvatarUtils.getAvatarUri();
		// The avatar is cached only when a profile image is set and its Uri differs from the one
		// AvatarUtils reports.
		if ( user.getProfileImage() != null && !Uri.parse( user.getProfileImage() ).equals( uri ) )
		{
			AvatarUtils.cacheAvatar( Uri.parse( user.getProfileImage() ) );
		}

		// The update carries just the four editable values, not the rest of the user's data.
		User temp = new User();
		temp.setName( user.getName() );
		temp.setProfileLocation( user.getProfileLocation() );
		temp.setProfileTagline( user.getProfileTagline() );
		temp.setProfileImage( user.getProfileImage() );

		Model.getInstance().updateAccount( temp );
	}


	@Override
	public void onModelFailure( Model model, Model.Event action, Throwable error )
	{
		super.onModelFailure( model, action, error );
		loadingPanel.setVisibility( View.GONE );
		// super already hides the loading panel; save is re-enabled here so the user can retry.
		saveButton.setEnabled( true );
	}
}
