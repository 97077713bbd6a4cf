/*
 * Inflates a layout, then in onDataLoad reads a serialized screen config from its arguments and
 * applies its prompt, background, colours and fonts before wiring field listeners. Validation runs
 * when the email field loses focus and again on submit, with errors shown on the fields
 * themselves. submitLogin hands the credentials to model.login; the LOGIN result comes back
 * through modelListener, registered in onFragmentCreate, which hides the spinner and either tells
 * the host through EmailLoginScreenCallbacks or shows a toast. The host is captured in onAttach
 * and must implement that interface.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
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
import com.daltaro.model.Model.Event;
import com.daltaro.model.Model.ModelListener;
import com.daltaro.model.Screen;
import com.evlalio.android.Resource;

/**
 * Email login form. It validates each field as it loses focus, submits through model.login, and
 * reports success to the host.
 */
public class EmailLoginFragment extends BaseFragment {

    /**
     * Argument key shared by newInstance, which writes the screen, and onDataLoad, which reads it.
     */
    private static String SCREEN_KEY = "screen";

    /**
     * Null until onDataLoad; every styling method reads it, so they must run after it is set.
     */
    private Screen.LoginAndRegistrationScreen.ModernLoginEmailAndPassword screen;
    private EditText emailField;
    private EditText passwordField;
    private TextView descriptionText;
    private TextView forgotPasswordText;
    private RelativeLayout rootLayout;
    FrameLayout progressContainer;
    EmailLoginScreenCallbacks callbacks;

    public static EmailLoginFragment newInstance(Screen.LoginAndRegistrationScreen.ModernLoginEmailAndPassword screen) {
        EmailLoginFragment fragment = new EmailLoginFragment();
        Bundle args = new Bundle();
        // Stored in arguments so a recreated fragment still finds its screen.
        args.putSerializable(SCREEN_KEY, screen);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Gaining focus clears a stale error. Losing focus validates only the field that was left;
     * only the email field has this listener, so the password case never fires here.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                ((EditText) v).setError(null);
            }
            else
            {
                switch (v.getId())
                {
                    case R.id.enter_email:
                        validateEmailField();
                        break;
                    case R.id.enter_password:
                        validatePasswordField();
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * Shows the first validation error on the field and returns whether it passed.
     */
    final boolean validateEmailField()
    {
        // A null result means the field passed; otherwise messageResId names the string shown on
        // the field, and getString needs the fragment attached.
        ValidationError error = FormValidator.validateEmail(emailField);
        if (error != null)
        {
            emailField.setError(getString(error.messageResId));
            return false;
        }
        return true;
    }

    final boolean validatePasswordField()
    {
        // The true flag is passed through to FormValidator unchanged.
        ValidationError error = FormValidator.validatePassword(passwordField, true);
        // Same pattern as the email check: null passes, anything else puts its message on the
        // password field.
        if (error != null)
        {
            passwordField.setError(getString(error.messageResId));
            return false;
        }
        return true;
    }

    /**
     * Any LOGIN result hides the spinner. Failures other than ServiceException show no message.
     */
    private ModelListener modelListener = new ModelListener()
    {
        @Override
        public void onModelChanged(Model model, Event type, Object obj)
        {
            // Any change event under LOGIN counts as success; type and obj are not inspected.
            progressContainer.setVisibility(View.GONE);
            callbacks.onLoginSucceeded();
        }

        @Override
        public void onModelFailure(Model model, Event type, Throwable throwable)
        {
            progressContainer.setVisibility(View.GONE);

            if (throwable instanceof ServiceException)
            {
                ServiceException e = (ServiceException) throwable;
                // Needs an attached activity; a result arriving after detach would pass a null
                // context to the toast.
                Toast.makeText(getActivity(), e.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };


    private void setDescription() {
        String description = screen.getPrompt();
        // A blank prompt shows as empty text, not the raw whitespace.
        if (description == null || description.trim().isEmpty()) {
            descriptionText.setText("");
        } else {
            descriptionText.setText(description);
        }
    }

    /**
     * When an account email can be prefilled, focus jumps to the password so the user only types
     * one field.
     */
    private void prefillEmailAndFocus() {
        // Prefill the account email if present.
        String googleAccountEmail = VictoriousHelper.getGoogleAccountEmail(this.getActivity());
        if (googleAccountEmail != null) {
            emailField.setText(googleAccountEmail);
            // Focus moves before onDataLoad attaches the focus listener, so this jump does not
            // validate the email field.
            passwordField.requestFocus();
            VictoriousHelper.showKeyboard(this.getActivity(), passwordField);
        } else {
            emailField.requestFocus();
            VictoriousHelper.showKeyboard(this.getActivity(), emailField);
        }
    }

    /**
     * Only solid colors are applied; other background types leave the layout's own background.
     */
    private void applyBackground() {
        Background background = screen.getBackground();
        if (background != null) {
            if (background instanceof Background.SolidColorBackground) {
                Background.SolidColorBackground solidBackground = (Background.SolidColorBackground) background;
                rootLayout.setBackgroundColor(solidBackground.getColor());
            }
        }
    }

    private void styleProgressBar()
    {
        // The spinner takes the secondary text colour; SRC_IN keeps the drawable's shape and
        // replaces its colour.
        int backgroundTint = screen.getColorTextSecondary();

        // progress_bar must sit inside progress_container, or findViewById returns null.
        ProgressBar progressBar = (ProgressBar) progressContainer.findViewById(R.id.progress_bar);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        progressDrawable.setColorFilter(backgroundTint, PorterDuff.Mode.SRC_IN);
    }

    private void applyTextStyles() {
        int contentTextColor = screen.getColorTextContent();
        emailField.setTextColor(contentTextColor);
        passwordField.setTextColor(contentTextColor);

        int placeholderTextColor = screen.getColorTextPlaceholder();
        emailField.setHintTextColor(placeholderTextColor);
        passwordField.setHintTextColor(placeholderTextColor);

        Font label1Font = screen.getFontLabel1();
        // Each font is optional; a null keeps the layout's font, while the colours are always
        // applied.
        if (label1Font != null) {
            Styles.applyFont(emailField, label1Font);
            Styles.applyFont(passwordField, label1Font);
        }

        int label1Color = screen.getColorTextSecondary();
        // SRC_ATOP tints the fields' background drawables, such as their underline, in the
        // secondary colour.
        emailField.getBackground().setColorFilter(label1Color, PorterDuff.Mode.SRC_ATOP);
        passwordField.getBackground().setColorFilter(label1Color, PorterDuff.Mode.SRC_ATOP);

        int textColor = screen.getColorText();
        descriptionText.setTextColor(textColor);

        Font heading1Font = screen.getFontHeading1();
        if (heading1Font != null) {
            Styles.applyFont(descriptionText, heading1Font);
        }

        forgotPasswordText.setTextColor(contentTextColor);
        forgotPasswordText.setLinkTextColor(contentTextColor);
        // The highlight colour shows behind the link while it is pressed.
        forgotPasswordText.setHighlightColor(screen.getColorAccentSecondary());

        Font paragraphFont = screen.getFontParagraph();
        if (paragraphFont != null) {
            Styles.applyFont(forgotPasswordText, paragraphFont);
        }
    }

    private void setUpForgotPasswordLink()
    {
        String forgotPasswordLinkText = getResources().getString(R.string.reset_here);
        // Same indexOf rule as the legal text: the translation must contain the link text, or the
        // index is -1 and setSpan throws.
        String completeString = Resource.getString(R.string.forgot_password_x, forgotPasswordLinkText);

        // indexOf finds the first occurrence: if the formatted text were "Forgot? Reset" with link
        // text "Reset", the spans would cover 8 to 13.
        int linkStartPosition = completeString.indexOf(forgotPasswordLinkText);
        int linkEndPosition = linkStartPosition + forgotPasswordLinkText.length();
        SpannableString termsString = new SpannableString(completeString);

        ClickableSpan tosSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                callbacks.onForgotPasswordClicked();
            }
        };

        termsString.setSpan(tosSpan, linkStartPosition, linkEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsString.setSpan(new UnderlineSpan(), linkStartPosition, linkEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        forgotPasswordText.setText(termsString);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the link text would not
        // respond.
        forgotPasswordText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views here; styling and listeners wait for onDataLoad, which uses these
        // fields and so must run after this method.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_login_screen, container, false);

        descriptionText = (TextView) rootLayout.findViewById(R.id.description_text);
        emailField = (EditText) rootLayout.findViewById(R.id.enter_email);
        passwordField = (EditText) rootLayout.findViewById(R.id.enter_password);
        progressContainer = (FrameLayout) rootLayout.findViewById(R.id.progress_container);
        forgotPasswordText = (TextView) rootLayout.findViewById(R.id.forgot_password_prompt);

        return rootLayout;
    }

    /**
     * Both fields must validate; && skips the password check when the email check fails, so only
     * the email error shows. The spinner appears only once a request has been sent.
     */
    public void submitLogin()
    {
        if (validateEmailField() && validatePasswordField())
        {
            // Fields are sent untrimmed; the outcome arrives later through modelListener, which
            // hides the spinner shown next.
            model.login(emailField.getText().toString(), passwordField.getText().toString());
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Only Done submits; this listener is set on the password field alone, and event is
            // ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                submitLogin();
            }

            // Returning false lets the default Done handling, such as closing the keyboard, still
            // run.
            return false;
        }
    };

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState)
    {
        super.onFragmentCreate(savedInstanceState);
        // Registered in create and removed in onDestroy, so each LOGIN result reaches the listener
        // once per fragment.
        model.addListener(modelListener, Event.LOGIN);
    }

    @Override
    protected void onDataLoad(Bundle savedInstanceState) {
        // Read before the styling calls, which all use it.
        screen = (Screen.LoginAndRegistrationScreen.ModernLoginEmailAndPassword) this.getArguments().getSerializable(SCREEN_KEY);
        VictoriousHelper.sendComponentViewTracking(screen);

        setDescription();
        applyBackground();
        styleProgressBar();
        applyTextStyles();
        setUpForgotPasswordLink();
        prefillEmailAndFocus();

        // Listeners are attached last, after prefillEmailAndFocus has moved focus, so that initial
        // focus change runs no validation.
        emailField.setOnFocusChangeListener(focusListener);
        passwordField.setOnEditorActionListener(editorActionListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must implement EmailLoginScreenCallbacks; otherwise attaching fails with a
            // ClassCastException naming the activity.
            callbacks = (EmailLoginScreenCallbacks)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EmailPasswordScreenCallbacks");
        }
    }

	@Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering stops later LOGIN results from calling into this fragment's views and
        // callbacks.
        model.removeListener(modelListener, Event.LOGIN);
        // Runs after the view is gone; it uses the retained field reference.
        VictoriousHelper.hideKeyboard(getActivity(), passwordField);
    }
}
