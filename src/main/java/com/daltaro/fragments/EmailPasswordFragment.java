/*
 * Shows a styled email and password registration form described by a serialized screen object, and
 * submits it to the shared model. newInstance stores the screen in the arguments,
 * createContentView looks up the views, and onDataLoad then reads the screen, styles the views,
 * sets focus and wires the listeners. Losing focus and the keyboard Done action run the
 * validators, and a valid submit calls model.register and shows the progress overlay. The LOGIN
 * listener registered in onFragmentCreate hides the overlay and reports to the host activity
 * through EmailPasswordScreenCallbacks, which onAttach requires the host to implement.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.daltaro.model.User;
import com.daltaro.model.UserLogin;

public class EmailPasswordFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the screen and onDataLoad reads it back.
     */
    private static String SCREEN_KEY = "screen";
    private RelativeLayout container;
    private EditText emailField;
    private EditText passwordField;
    private TextView descriptionText;
    FrameLayout progressContainer;
    /**
     * The host activity, cast in onAttach; it receives the login outcome.
     */
    EmailPasswordScreenCallbacks callbacks;
    /**
     * Assigned in onDataLoad; every styling method dereferences it, so they must run after that
     * assignment.
     */
    private Screen.LoginAndRegistrationScreen.ModernRegisterEmailAndPasswordScreen screen;

    /**
     * The screen travels in the argument Bundle, so the fragment can be recreated from the same
     * arguments.
     */
    public static EmailPasswordFragment newInstance(Screen.LoginAndRegistrationScreen.ModernRegisterEmailAndPasswordScreen screen) {
        EmailPasswordFragment fragment = new EmailPasswordFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(SCREEN_KEY, screen);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Shows FormValidator's message as the field error and returns false when FormValidator
     * reports an error; returns true otherwise.
     */
    final boolean validateEmailField() {
        boolean result = true;

        ValidationError error = FormValidator.validateEmail(emailField);
        if (error != null) {
            emailField.setError(getString(error.messageResId));
            result = false;
        }

        return result;
    }

    /**
     * Validates the password and sets the field error. Returns false if it
     * is invalid.
     */
    final boolean validatePasswordField() {
        boolean result = true;

        ValidationError error = FormValidator.validatePassword(passwordField, true);
        if (error != null) {
            passwordField.setError(getString(error.messageResId));
            result = false;
        }

        return result;
    }

    /**
     * Gaining focus clears the field's stale error. Losing focus re-validates only the field that
     * lost it, chosen by view id.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                ((EditText) view).setError(null);
            }
            else {
                switch (view.getId()) {
                    case R.id.enter_email:
                        validateEmailField();
                        break;
                    case R.id.enter_password:
                        validatePasswordField();
                        break;
                }
            }
        }
    };

    /**
     * A whitespace-only prompt such as "  " is blanked rather than shown.
     */
    private void updatePrompt() {
        String prompt = screen.getPrompt();
        if (prompt == null || prompt.trim().isEmpty()) {
            descriptionText.setText("");
        }
        else {
            descriptionText.setText(prompt);
        }
    }

    /**
     * When an account email is found, it is filled in and focus jumps to the password field.
     * Otherwise the email field gets focus. The keyboard opens on whichever field is focused.
     */
    private void prefillEmail() {
        String token = VictoriousHelper.getGoogleAccountEmail(getActivity());
        if (token != null) {
            emailField.setText(token);
            passwordField.requestFocus();
            VictoriousHelper.showKeyboard(getActivity(), passwordField);
        }
        else {
            emailField.requestFocus();
            VictoriousHelper.showKeyboard(getActivity(), emailField);
        }

    }

    /**
     * Only a solid-colour background is applied; a null or other kind of background leaves the
     * layout's own background in place.
     */
    private void applyBackground() {
        Background background = screen.getBackground();
        if (background != null) {
            if (background instanceof Background.SolidColorBackground) {
                int bgColor = ((Background.SolidColorBackground) background).getColor();
                container.setBackgroundColor(bgColor);
            }
        }
    }

    /**
     * SRC_IN recolours the spinner's drawable with the secondary text colour while keeping its
     * shape.
     */
    private void tintProgressBar() {
        Drawable loadingDrawable;
        int color = screen.getColorTextSecondary();

        loadingDrawable = ((ProgressBar) progressContainer.findViewById(R.id.progress_bar)).getIndeterminateDrawable();
        loadingDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The content colour goes to typed text and the placeholder colour to hints. The secondary
     * colour goes to the field underlines, and the main text colour and heading font go to the
     * prompt. Fonts are skipped when the screen gives none.
     */
    private void applyTextStyles() {
        int color = screen.getColorTextContent();
        emailField.setTextColor(color);
        passwordField.setTextColor(color);

        color = screen.getColorTextPlaceholder();
        emailField.setHintTextColor(color);
        passwordField.setHintTextColor(color);

        Font font = screen.getFontLabel1();
        if (font != null) {
            Styles.applyFont(emailField, font);
            Styles.applyFont(passwordField, font);
        }

        color = screen.getColorTextSecondary();
        // SRC_ATOP tints the field backgrounds; onDataLoad later replaces these filters with the
        // default text colour.
        emailField.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        passwordField.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        color = screen.getColorText();
        descriptionText.setTextColor(color);

        font = screen.getFontHeading1();
        if (font != null) {
            Styles.applyFont(descriptionText, font);
        }
    }

    @Override
    public View createContentView(
            LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the view is returned rather than added to parent
        // here.
        container = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_emailpassword_screen,
                parent, false);
        descriptionText = (TextView) container.findViewById(R.id.description_text);
        emailField = (EditText) container.findViewById(R.id.enter_email);
        passwordField = (EditText) container.findViewById(R.id.enter_password);
        progressContainer = (FrameLayout) container.findViewById(R.id.progress_container);

        return container;
    }

    /**
     * The && short-circuits, so an invalid email stops before the password is checked and only the
     * email error appears. On success, the progress overlay stays visible until the model listener
     * hides it.
     */
    public void submitRegistration() {
        if (validateEmailField() && validatePasswordField()) {
            User user = new User();
            user.setEmail(emailField.getText().toString());
            user.setPassword(passwordField.getText().toString());
            model.register(user);
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
        // Listens only for LOGIN events; onDestroy removes the listener again.
        model.addListener(modelListener, Model.Event.LOGIN);
    }

    @Override
    protected void onDataLoad(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Must be set before the styling calls below, which all read screen.
        screen = (Screen.LoginAndRegistrationScreen.ModernRegisterEmailAndPasswordScreen)
                args.getSerializable(SCREEN_KEY);

        VictoriousHelper.sendComponentViewTracking(screen);

        updatePrompt();
        applyBackground();
        applyTextStyles();
        tintProgressBar();
        // Runs after styling, so the requested focus and keyboard apply to the fully set-up
        // fields.
        prefillEmail();

        emailField.setOnFocusChangeListener(focusListener);
        passwordField.setOnEditorActionListener(editorActionListener);

        // sets the bottom border color of the edit texts to the default text color.
        emailField.getBackground().setColorFilter(getResources().getColor(R.color.modreg_default_textcolor), PorterDuff.Mode.SRC_ATOP);
        passwordField.getBackground().setColorFilter(getResources().getColor(R.color.modreg_default_textcolor), PorterDuff.Mode.SRC_ATOP);
    }

    private Model.ModelListener modelListener = new Model.ModelListener() {

        @Override
        public void onModelChanged(Model model, Model.Event event, Object result) {
            // The result is cast to UserLogin. True is reported only when its status equals
            // "complete" exactly, so "Complete" gives false.
            UserLogin loginResult = (UserLogin) result;
            boolean resultCode;

            progressContainer.setVisibility(View.GONE);
            resultCode = loginResult.getStatus().compareTo("complete") == 0;

            callbacks.onLoginResult(resultCode);
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable error) {
            // Only a ServiceException produces a toast with its message; any other failure just
            // hides the overlay.
            progressContainer.setVisibility(View.GONE);
            if (error instanceof ServiceException) {
                Toast.makeText(getActivity(), ((ServiceException) error).getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Done on the password keyboard submits the form. Returning false leaves the action
            // unconsumed, so default editor handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitRegistration();
            }
            return false;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails fast with a descriptive ClassCastException when the host does not implement
            // the callbacks.
            callbacks = (EmailPasswordScreenCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EmailPasswordScreenCallbacks");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters to match onFragmentCreate, then closes the keyboard left open on the
        // password field.
        model.removeListener(modelListener, Model.Event.LOGIN);
        VictoriousHelper.hideKeyboard(getActivity(), passwordField);
    }
}
