/*
 * Sign-up form: initContent adds the shared login form in its sign-up layout so it fills the
 * remaining height. On confirm, being offline yields an error at once; otherwise the email and
 * password are validated, with the confirm-password field included only when the login view is the
 * standard kind with confirmation turned on. A valid form builds a User, sends the sign-up
 * tracking ping with the session time, sets the account type to the default target and opens the
 * edit dialog. Any error is shown as a message and focus is requested for its field.
 */
package com.daltaro.fragments;

import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.daltaro.activities.BaseActivity;
import com.daltaro.imaging.FormValidator;
import com.daltaro.imaging.ValidationError;
import com.daltaro.model.LoginAndRegistrationView;
import com.daltaro.model.Model;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

public class SignUpFragment extends BaseLoginFragment
{
	@Override
	protected void initContent()
	{
		View contentForm = createLoginForm(true, false);

		// Height 0 with weight 1 lets the form take whatever vertical space remains.
		contentLayout.addView(contentForm, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	@Override
	public void onConfirm()
	{
		ValidationError error = null;
		if (AppToolkit.isNetworkOnline())
		{
			boolean showConfirm = (loginView instanceof LoginAndRegistrationView.StandardLoginAndRegistrationView)
				? (((LoginAndRegistrationView.StandardLoginAndRegistrationView) loginView).isConfirmPassword())
				: false;

			if (showConfirm)
			{
				error = FormValidator.validateEmailPasswordConfirm(emailField, passwordField, confirmPasswordField);
			}
			else
			{
				error = FormValidator.validateEmailAndPassword(emailField, passwordField);
			}

			if (error == null)
			{
				User user = new User();
				user.setEmail(emailField.getText().toString());
				user.setPassword(passwordField.getText().toString());
				
				Requests.sendTrackingPingWithSessionTime(
						Model.getInstance().getInitData().getTracking().getSignUpButtonTap(), 
						BaseActivity.getSessionDuration());

				AppToolkit.getInstance().getPreferences().setAccountType(ShareTarget.DEFAULT);
				showEditDialog(user);
			}
		}
		else
		{
			error = new ValidationError(null, R.string.internet_not_conntected);
		}

		if (error != null)
		{
			Styles.showMessage(activity, Resource.getString(error.messageResId, new Object[0]));
			error.requestFocusOnField();
		}
	}
}
