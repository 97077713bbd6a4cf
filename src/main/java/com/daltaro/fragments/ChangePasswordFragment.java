/*
 * Collects a new password twice and asks the shared model to reset the account password with it,
 * using the user and device tokens handed in through newInstance. The screen description arrives
 * serialized in the arguments. onDataLoad reads it and styles the prompt, background, fields and
 * spinner from it, then focuses the first field and wires the focus and keyboard-action listeners.
 * Submitting validates both fields, shows the spinner and calls model.resetPwd. The answer comes
 * back through modelListener, which is registered for LOGIN events in onFragmentCreate and removed
 * in onDestroy. It hides the spinner and then either tells the hosting activity or shows the
 * service error.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.FormValidator;
import com.daltaro.imaging.ValidationError;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;

public class ChangePasswordFragment extends BaseFragment {

    /**
     * Bundle keys: newInstance writes them, and onAttach and onDataLoad read them back.
     */
    private static String ARG_SCREEN = "screen";
    private static String ARG_USER_TOKEN = "user_token";
    private static String ARG_DEVICE_TOKEN = "device_token";

    private Screen.LoginAndRegistrationScreen.ModernResetPasswordScreen screen;
    private RelativeLayout rootLayout;
    private TextView descriptionText;

    private EditText newPasswordField;
    private EditText confirmPasswordField;

    /**
     * Overlay holding the spinner. It is shown while a reset request is outstanding and hidden by
     * either branch of modelListener.
     */
    FrameLayout progressContainer;
    /**
     * The hosting activity, cast in onAttach. onAttach throws if the activity doesn't implement
     * the interface.
     */
    ChangePasswordCallback callback;

    /**
     * Read from the arguments in onAttach and passed unchanged to model.resetPwd.
     */
    private String userToken;
    private String deviceToken;

    /**
     * Packs the screen and both tokens into the arguments bundle, which the framework keeps when
     * it recreates the fragment.
     */
    public static ChangePasswordFragment newInstance(Screen.LoginAndRegistrationScreen.ModernResetPasswordScreen screen, String userToken, String deviceToken) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCREEN, screen);
        args.putString(ARG_USER_TOKEN, userToken);
        args.putString(ARG_DEVICE_TOKEN, deviceToken);
        fragment.setArguments(args);
        return fragment;
    }

    //region logic

    @Override
    public View createContentView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds the views here. Styling and listeners wait for onDataLoad, because they also
        // need the screen description.
        rootLayout = (RelativeLayout) inflater.inflate( R.layout.fragment_modreg_changepassword_screen, container, false);
        descriptionText = (TextView) rootLayout.findViewById(R.id.description_text);
        newPasswordField = (EditText) rootLayout.findViewById(R.id.enter_new_password);
        confirmPasswordField = (EditText) rootLayout.findViewById(R.id.confirm_new_password);
        progressContainer = (FrameLayout) rootLayout.findViewById(R.id.progress_container);
        return rootLayout;
    }


    /**
     * Returns false and puts the validator's message on the new-password field when FormValidator
     * reports an error. A null error means the text passed.
     */
    final boolean validateNewPassword() {

        boolean result = true;
        ValidationError error = FormValidator.validatePassword(newPasswordField, true);
        if(error != null) {
            newPasswordField.setError(getString(error.messageResId));
            result = false;
        }

        return result;
    }

    /**
     * Checks the confirmation against the new password and shows any error on the confirmation
     * field, not on the first field.
     */
    final boolean validatePasswordConfirmation() {

        ValidationError error = FormValidator.validatePasswordAndConfirm(newPasswordField, confirmPasswordField);
        if (error != null) {
            confirmPasswordField.setError(getString(error.messageResId));
            return false;
        }

        return true;
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int id, KeyEvent event) {
            // Only the Done action submits. Returning false lets the editor go on with its default
            // handling for the action.
            if (id == EditorInfo.IME_ACTION_DONE) {
                submitNewPassword();
            }

            return false;
        }
    };

    public void submitNewPassword() {

        // The confirmation is checked only once the new password passes, so one submit shows at
        // most one field error. Nothing is sent unless both checks pass.
        boolean valid = validateNewPassword();

        if (valid) {
            valid = validatePasswordConfirmation();
            if (valid) {

                // The spinner goes up before the request so that it covers the wait.
                progressContainer.setVisibility(View.VISIBLE);
                model.resetPwd(newPasswordField.getText().toString(), userToken, deviceToken);
            }
        }
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // From here until onDestroy, any LOGIN event from the model reaches modelListener, not
        // only one caused by this screen's request.
        model.addListener( modelListener, Model.Event.LOGIN);
    }


    // Clears the error on focus and validates the field when focus leaves it
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                // This cast holds because the listener is only set on the two password fields in
                // onDataLoad.
                EditText field = (EditText)v;
                field.setError(null);
            } else {

                // Only the two password ids are handled. Any other view losing focus does nothing.
                switch (v.getId()) {
                    case R.id.confirm_new_password:
                        validatePasswordConfirmation();
                        break;
                    case R.id.enter_new_password:
                        validateNewPassword();
                        break;
                }
            }
        }
    };


    private void applyPrompt() {

        // A null or whitespace-only prompt, for example "  ", clears the description instead of
        // leaving the layout's text.
        String screenPrompt = screen.getPrompt();
        if (screenPrompt != null && !screenPrompt.trim().isEmpty()) {
            descriptionText.setText(screenPrompt);
        } else {
            descriptionText.setText("");
        }
    }

    private void applyBackground() {

        Background screenBackground = screen.getBackground();
        // Only a solid color is applied. A null background, or any other Background kind, leaves
        // the layout's own background.
        if (screenBackground != null) {
            if (screenBackground instanceof Background.SolidColorBackground) {
                rootLayout.setBackgroundColor(((Background.SolidColorBackground) screenBackground).getColor());
            }
        }
    }

    private void tintProgressBar() {

        // SRC_IN keeps the spinner's shape and paints it in the content text color.
        int colorTextContent = screen.getColorTextContent();
        ProgressBar loadingSpinner = (ProgressBar) progressContainer.findViewById(R.id.progress_bar);
        loadingSpinner.getIndeterminateDrawable().setColorFilter(colorTextContent, PorterDuff.Mode.SRC_IN);
    }

    private void applyTextStyles() {

        int colorTextContent = screen.getColorTextContent();
        newPasswordField.setTextColor(colorTextContent);
        confirmPasswordField.setTextColor(colorTextContent);
        descriptionText.setTextColor(colorTextContent);

        int colorTextPlaceholder = screen.getColorTextPlaceholder();
        newPasswordField.setHintTextColor(colorTextPlaceholder);
        confirmPasswordField.setHintTextColor(colorTextPlaceholder);

        // Each font is applied only when the screen defines it. Otherwise the views keep their
        // layout font.
        Font font = screen.getFontLabel1();
        if (font != null) {
            Styles.applyFont(newPasswordField, font);
            Styles.applyFont(confirmPasswordField, font);
        }

        font = screen.getFontHeading1();
        if (font != null) {
            Styles.applyFont(descriptionText, font);
        }

        // SRC_ATOP tints the field backgrounds with the same content color.
        newPasswordField.getBackground().setColorFilter(colorTextContent, PorterDuff.Mode.SRC_ATOP);
        confirmPasswordField.getBackground().setColorFilter(colorTextContent, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onDataLoad(Bundle args) {

        // The screen is read from getArguments rather than from the args parameter. It must be set
        // before the apply steps, since they all dereference it.
        this.screen = (Screen.LoginAndRegistrationScreen.ModernResetPasswordScreen) getArguments().getSerializable(ARG_SCREEN);
        VictoriousHelper.sendComponentViewTracking(screen);
        applyPrompt();
        applyBackground();
        applyTextStyles();
        tintProgressBar();

        // Focus and the keyboard go to the new-password field. The keyboard is hidden again in
        // onDestroy.
        newPasswordField.requestFocus();
        VictoriousHelper.showKeyboard(getActivity(), newPasswordField);
        // Both fields share one focus listener, which tells them apart by view id. Only the
        // confirmation field submits on Done.
        newPasswordField.setOnFocusChangeListener(focusListener);
        confirmPasswordField.setOnFocusChangeListener(focusListener);
        confirmPasswordField.setOnEditorActionListener(editorActionListener);
    }

    //endregion

    //region boilerplate

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A ClassCastException here is rethrown with the activity named, so a host without
            // ChangePasswordCallback fails as soon as it attaches.
            callback = (ChangePasswordCallback) activity;
            userToken = getArguments().getString(ARG_USER_TOKEN);
            deviceToken = getArguments().getString(ARG_DEVICE_TOKEN);

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChangePasswordScreenCallbacks");
        }
    }

    private Model.ModelListener modelListener = new Model.ModelListener() {

        @Override
        public void onModelChanged(Model model, Model.Event event, Object data) {
            // The success path ignores event and data. Any LOGIN change hides the spinner and
            // reports the reset as done.
            progressContainer.setVisibility(View.GONE);
            callback.onPasswordReset();
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable error) {
            progressContainer.setVisibility(View.GONE);
            // Only a ServiceException has a message to show. Any other failure just hides the
            // spinner with no feedback.
            if (error instanceof ServiceException) {
                String errorMessage = ((ServiceException)error).getError().getMessage();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the model from calling into this fragment, and so into its
        // activity callback, after it is destroyed.
        VictoriousHelper.hideKeyboard(getActivity(), confirmPasswordField);
        model.removeListener(modelListener, Model.Event.LOGIN);
    }
    //endregion
}
