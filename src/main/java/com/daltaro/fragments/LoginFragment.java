/*
 * Email-and-password login screen. onConfirm checks connectivity and the fields, then starts a
 * model login with the form locked. onModelFailure unlocks the form so the user can retry.
 */
package com.daltaro.fragments;

import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.daltaro.imaging.FormValidator;
import com.daltaro.imaging.ValidationError;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

public class LoginFragment extends BaseLoginFragment
{
    @Override
    protected void initContent()
    {
        contentLayout.addView(createLoginForm(false, false), Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    @Override
    public void onConfirm()
    {
        ValidationError error = null;
        // When offline the fields are not validated, and a connectivity error tied to no field is
        // shown instead.
        if (AppToolkit.isNetworkOnline())
        {
            error = FormValidator.validateEmailAndPassword(emailField, passwordField);
            if (error == null)
            {
                loadingPanel.setVisibility(View.VISIBLE);
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                // Disabled to block repeat submissions until the model reports back.
                submitButton.setEnabled(false);
                // Records the default account type before the login starts.
                AppToolkit.getInstance().getPreferences().setAccountType(ShareTarget.DEFAULT);
                Model.getInstance().login(email, password);
            }
        }
        else
        {
            error = new ValidationError(null, R.string.internet_not_conntected);
        }
        // Shows whichever validation or connectivity error was set and moves focus to its field.
        if (error != null)
        {
            String errorMessage = Resource.getString(error.messageResId);
            Styles.showMessage(activity, errorMessage);
            error.requestFocusOnField();
        }
    }

    @Override
    public void onModelFailure(Model model, Event event, Throwable throwable)
    {
        // Restores the form before the base class handles the failure.
        submitButton.setEnabled(true);
        loadingPanel.setVisibility(View.GONE);
        super.onModelFailure(model, event, throwable);
    }
}
