/*
 * Runs a two-step password reset inside a dialog. The first flipper pane asks for the code sent by
 * email. Pressing the keyboard's done action sends that code to resetPwd with no password, and
 * ResetPasswordCallback flips to the second pane once the code is accepted. That pane is the
 * inherited login form relabelled for a new password, and onConfirm sends the new password with
 * the same code and the device token from the arguments. A link on the first pane asks for the
 * email again.
 */
package com.daltaro.fragments;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.imaging.DebugLog;
import com.daltaro.imaging.FormValidator;
import com.daltaro.imaging.ValidationError;
import com.daltaro.model.Model;
import com.daltaro.net.Requests;
import com.daltaro.view.TopBar;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

public class ForgotPasswordFragment extends BaseLoginFragment
    implements TextView.OnEditorActionListener {
  private EditText codeField;
  ViewFlipper flipper;

  /** Shows the login panel for re-setting password */
  public static void show(Activity parent, String devToken, String email) {
    FragmentManager fm = parent.getFragmentManager();
    DialogFragment fr = (DialogFragment) fm.findFragmentByTag(VictoriousHelper.forgotPasswordFragmentClassName);
    // The tag lookup stops a second call from stacking another dialog while one is already
    // showing.
    if (fr != null && fr.isAdded()) {
      DebugLog.debug("Victorious", "Forgot password fragment already added");
      return;
    }
    Bundle args = new Bundle();
    args.putString("device_token", devToken);
    args.putString("email", email);

    fr = new ForgotPasswordFragment();
    fr.setArguments(args);

    fr.show(fm, VictoriousHelper.forgotPasswordFragmentClassName);
  }

  private ViewGroup createCodeView() {
    TopBar topPanel = new TopBar(activity, R.string.login);
    topPanel.setBackListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelLogin();
      }
    });
    topPanel.setBackgroundColor(Styles.TOP_BAR_COLOR);
    // Needed to set focus to top
    View dummyView = tools.newView();
    dummyView.setFocusable(true);
    dummyView.setFocusableInTouchMode(true);
    dummyView.requestFocus();

    TextView msgThanks = Styles.createTextView(R.string.thanks, Styles.titleFont, Color.BLACK,
        tools);
    msgThanks.setPadding(0, Styles.padding, 0,
        0);

    TextView msgEmailSent = Styles.createTextView(R.string.msg_email_sent, Styles.MESSAGE_TEXT_SIZE, Color.BLACK,
        tools);
    msgEmailSent.setPadding(Styles.padding, Styles.verticalPadding,
        Styles.padding, Styles.verticalPadding);

    codeField = Styles.createEditText(R.string.enter_code, tools);
    codeField.setImeOptions(EditorInfo.IME_ACTION_DONE);
    codeField.setInputType(codeField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    codeField.setOnEditorActionListener(this);

    TextView msgResend = Styles.createTextView(R.string.resend_email, Styles.LINK_TEXT_SIZE, Styles.linkColor, tools);
    msgResend.setPadding(0, Styles.padding, 0,
        0);

    msgResend.setPaintFlags(msgResend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    msgResend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        resendEmail();
      }
    });

    LinearLayout.LayoutParams lp = Tools.linearParam(MATCH_PARENT, WRAP_CONTENT);
    // The margins apply only to the code field, the one view added with lp.
    lp.setMargins(Styles.padding, 0, Styles.padding, 0);

    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER_HORIZONTAL);

    layout.addView(topPanel);
    // Added with zero width and height, so it takes focus without taking space.
    layout.addView(dummyView, 0, 0);
    layout.addView(msgThanks);
    layout.addView(msgEmailSent);
    layout.addView(wrapWithClearButton(codeField), lp);
    layout.addView(msgResend);

    return layout;
  }

  @Override
  protected void initContent() {
    // Order matters: child 0 is the code pane and child 1 the password form, and
    // ResetPasswordCallback moves between them with showNext.
    flipper = new ViewFlipper(activity);
    flipper.addView(createCodeView());
    flipper.addView(createLoginForm(false, true));

    // Relabels the inherited login form so it reads as setting a new password.
    passwordField.setHint(R.string.new_password);
    submitButton.setText(R.string.update);

    contentLayout.addView(flipper, Tools.linearParam(MATCH_PARENT, 0, 1f));
  }

  @Override
  public void onConfirm() {

    ValidationError error;

    // Offline, the form is not validated; the error then carries no field, only the not-connected
    // message.
    if (AppToolkit.isNetworkOnline()) {
      error = FormValidator.validatePasswordAndConfirm(passwordField, confirmPasswordField);
      if (error == null) {
        loadingPanel.setVisibility(View.VISIBLE);
        String pwd = passwordField.getText().toString();

        // Disabling blocks a second submission while the request runs; onModelFailure enables the
        // button again.
        submitButton.setEnabled(false);

        AppToolkit.getInstance().getPreferences().setAccountType(ShareTarget.DEFAULT);

        // The code comes from the first pane, so values from both panes go into this one request.
        Model.getInstance().resetPwd(pwd, codeField.getText().toString(), getDeviceToken());
      }
    } else {
      error = new ValidationError(null, R.string.internet_not_conntected);
    }

    if (error != null) {
      Styles.showMessage(activity, Resource.getString(error.messageResId));

      error.requestFocusOnField();
    }


  }

  public String getDeviceToken() {
    Bundle args = getArguments();
    // Null when the fragment was created without arguments.
    return args != null ? args.getString("device_token") : null;
  }

  public String getEmail() {
    Bundle args = getArguments();
    return args != null ? args.getString("email") : null;
  }

  public void resendEmail() {
    loadingPanel.setVisibility(View.VISIBLE);
    // This fragment itself is passed as the request's callback.
    Requests.forgotPwd(this, getEmail());
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

    // Only the done action sends the code. The null password makes this request a code check,
    // whose reply ResetPasswordCallback handles.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      loadingPanel.setVisibility(View.VISIBLE);
      // verify code
      Requests.resetPwd(new ResetPasswordCallback(this), null, codeField.getText().toString(), getDeviceToken());
    }
    // Returning false leaves the action unconsumed, so the framework's default handling still
    // runs.
    return false;
  }

  @Override
  public void onModelFailure(Model model, Model.Event action, Throwable e) {
    // Re-enables the button disabled in onConfirm before the inherited failure handling runs.
    submitButton.setEnabled(true);
    super.onModelFailure(model, action, e);
  }
}
