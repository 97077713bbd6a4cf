/*
 * Handles the code-check reply for ForgotPasswordFragment: success moves to the new-password pane,
 * failure shows an alert.
 */
package com.daltaro.fragments;

import android.view.View;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.UserLogin;

class ResetPasswordCallback implements ApiCallback {
  final ForgotPasswordFragment fragment;
  ResetPasswordCallback(ForgotPasswordFragment fragment) {
    this.fragment = fragment;
  }

  public void onCodeVerified(UserLogin result) {
    fragment.loadingPanel.setVisibility(View.GONE);
    // Moves from the code pane (child 0) to the password form; that form must contain a view with
    // id R.id.focus, which then takes focus.
    fragment.flipper.showNext();
    fragment.flipper.getCurrentView().findViewById(R.id.focus).requestFocus();
  }

  @Override
  public void onFailure(ServiceException e) {
    // Hiding the loading panel first lets the user retry the code.
    fragment.loadingPanel.setVisibility(View.GONE);
    Styles.showAlert(fragment.activity, R.string.cannot_verify_account,
        R.string.msg_code_incorrect, fragment.tools);
    VictoriousHelper.logRequestError(e);
  }

  @Override
  public void onFailure(Throwable e) {
    onFailure((ServiceException)e);
  }

  @Override
  public void onSuccess(Object result) {
    onCodeVerified((UserLogin)result);
  }
}
