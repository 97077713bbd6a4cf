/*
 * Screen for changing the account password. It shows a header bar with a back button, and `save`
 * checks the new password against its confirmation field before handing the current and new
 * passwords to the shared `Model` through `updateAccount`. The result comes back later through the
 * `ModelListener` callbacks. The listener is registered for `ACCOUNT_UPDATE` only between
 * `onResume` and `onPause`, so an answer only reaches a visible page. On success the page closes
 * with a toast; on failure a service error message is shown if the page is still open.
 */
package com.daltaro.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.DebugLog;
import com.daltaro.imaging.FormValidator;
import com.daltaro.imaging.ValidationError;
import com.daltaro.model.Model;
import com.daltaro.model.User;
import com.daltaro.view.TopBar;
import com.evlalio.android.Resource;

public class ChangePasswordPage extends BaseActivity implements Model.ModelListener
{
	@Override
	protected void setupContent( Bundle savedInstanceState )
	{
		setContentView( R.layout.change_password );

		LinearLayout topBarLayout = (LinearLayout) findViewById( R.id.change_password_top_bar );

		// The header bar is built in code and placed into the empty bar container from the XML
		// layout.
		TopBar topBar = new TopBar( this, Resource.getString( R.string.change_password ) );
		topBar.setBackListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				finish();
			}
		} );

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		// Weight 1 with full width lets the bar fill the container's remaining space.
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.TOP;

		topBarLayout.addView( topBar, layoutParams );
	}

	@Override
	public void onModelChanged( Model model, Model.Event event, Object data )
	{
		// Any other event is ignored. Success closes the page, so the user sees only the toast.
		if( event.equals( Model.Event.ACCOUNT_UPDATE ) )
		{
			Toast.makeText( this, R.string.password_updated, Toast.LENGTH_LONG ).show();
			finish();
		}
	}

	@Override
	public void onModelFailure( Model model, Model.Event event, Throwable exception )
	{
		if( event.equals( Model.Event.ACCOUNT_UPDATE ) )
		{
			DebugLog.debug( "Victorious", "account update failed!" );

			// Only a `ServiceException` carries a message for the user; any other failure is just
			// logged below.
			if( exception instanceof ServiceException )
			{
				String errorMessage = ((ServiceException) exception).getError().getMessage();

				// A page already closing gets no message, since it is about to disappear.
				if( !isFinishing() )
				{
					Styles.showMessage( this, errorMessage );
				}
			}

			VictoriousHelper.logRequestError( exception );
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Unregistering here pairs with `onResume`, so an update finishing while the page is in
		// the background does not toast or finish it.
		Model.getInstance().removeListener( this, Model.Event.ACCOUNT_UPDATE );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Model.getInstance().addListener( this, Model.Event.ACCOUNT_UPDATE );
	}

	public void save( View v )
	{
		ValidationError error;
		// When offline, the fields are not read or validated; only the connectivity error is
		// shown.
		if( AppToolkit.isNetworkOnline() )
		{
			// check for password and confirm password
			EditText passwordField = (EditText) findViewById( R.id.new_password );
			EditText currentPassword = (EditText) findViewById( R.id.current_password );
			EditText confirmPasswordField = (EditText) findViewById( R.id.confirm_new_password );
			error = FormValidator.validatePasswordAndConfirm( passwordField, confirmPasswordField );
			if( error == null )
			{
				// if there aren't any errors, save the new password
				User u = new User();
				// The current password goes in `password` and the new one in `newPassword`. The
				// confirmation field is only used for validation.
				u.setPassword( currentPassword.getText().toString() );
				u.setNewPassword( passwordField.getText().toString() );
				// The call returns at once; the outcome arrives in `onModelChanged` or
				// `onModelFailure`.
				Model.getInstance().updateAccount( u );
			}
		}
		else
		{
			error = new ValidationError( null, R.string.internet_not_conntected );
		}

		// show the validation or connectivity error, if any
		if( error != null )
		{
			Styles.showMessage( this, Resource.getString( error.messageResId ) );
			// Moves focus to the field that failed validation, so the user can correct it
			// directly.
			error.requestFocusOnField();
		}
	}
}
