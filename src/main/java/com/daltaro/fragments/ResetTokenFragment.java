/*
 * Asks for a reset code and checks it through Requests.resetPwd before handing it to the hosting
 * activity. onDataLoad reads the screen description from the arguments and styles the prompt,
 * background, field and spinner. It then focuses the code field and makes the keyboard's Done
 * action submit. submitCode sends the trimmed code with the device token taken from the arguments.
 * loginCallback hides the spinner and then either hands the code and token to the activity or
 * shows a generic error toast.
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
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.Screen;
import com.daltaro.model.UserLogin;
import com.daltaro.net.Requests;
import com.evlalio.util.Utils;

public class ResetTokenFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance. The device token is read back in onAttach and the screen
     * in onDataLoad.
     */
    private static String ARG_SCREEN = "screen";
    private static String ARG_DEVICE_TOKEN = "device_token";

    private Screen.LoginAndRegistrationScreen.ModernResetTokenScreen screen;
    private RelativeLayout rootLayout;
    private TextView descriptionText;

    EditText codeField;
    FrameLayout progressContainer;
    ResetTokenCallback callback;

    /**
     * Set in onAttach, sent with every code, and passed on to the activity on success.
     */
    String deviceToken;

    public static ResetTokenFragment newInstance(Screen.LoginAndRegistrationScreen.ModernResetTokenScreen screen, String deviceToken) {
        ResetTokenFragment fragment = new ResetTokenFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCREEN, screen);
        args.putString(ARG_DEVICE_TOKEN, deviceToken);
        fragment.setArguments(args);
        return fragment;
    }

    //region logic

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_resettoken_screen, container, false);
        descriptionText = (TextView) rootLayout.findViewById(R.id.description_text);
        codeField = (EditText) rootLayout.findViewById(R.id.enter_code);
        progressContainer = (FrameLayout) rootLayout.findViewById(R.id.progress_container);
        return rootLayout;
    }


    private boolean validateCode() {

        boolean result = true;
        // Surrounding spaces are trimmed before the check, and submitCode trims the same way, so
        // the checked text matches the sent text.
        String code = codeField.getText().toString().trim();
        if (Utils.isEmpty(code)) {
            codeField.setError(getString(R.string.modreg_empty_code));
            result = false;
        }

        return result;
    }


    private void updatePrompt() {


        // A null or blank prompt clears the description; for example "  " becomes "".
        String screenPrompt = screen.getPrompt();
        if (screenPrompt != null && !screenPrompt.trim().isEmpty()) {
            descriptionText.setText(screenPrompt);
        } else {
            descriptionText.setText("");
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int id, KeyEvent event) {
            // Done on the code field submits. Returning false leaves the editor's default handling
            // in place.
            if (id == EditorInfo.IME_ACTION_DONE) {
                submitCode();
            }

            return false;
        }
    };

    public void submitCode() {

        boolean valid = validateCode();

        if (valid) {
            progressContainer.setVisibility(View.VISIBLE);
            // The second argument is passed as null. The callback hides the spinner in both
            // outcomes.
            Requests.resetPwd(loginCallback, null, codeField.getText().toString().trim(), deviceToken);
        }
    }

    private ApiCallback<UserLogin> loginCallback = new ApiCallback<UserLogin>() {
        @Override
        public void onSuccess(UserLogin login) {
            progressContainer.setVisibility(View.GONE);
            // The code is read from the field again here, so it is whatever the field holds when
            // the response arrives, trimmed as before.
            callback.onCodeSubmitted(codeField.getText().toString().trim(), deviceToken);
        }

        @Override
        public void onFailure(ServiceException e) {
            progressContainer.setVisibility(View.GONE);
            // Every failure shows the same code error toast, whatever the service reported. The
            // exception itself goes to VictoriousHelper.logRequestError.
            Toast.makeText(getActivity(), getString(R.string.modreg_error_code), Toast.LENGTH_LONG).show();
            VictoriousHelper.logRequestError(e);
        }
    };

    private void applyBackground() {

        Background screenBackground = screen.getBackground();
        if (screenBackground != null) {
            if (screenBackground instanceof Background.SolidColorBackground) {
                rootLayout.setBackgroundColor(((Background.SolidColorBackground) screenBackground).getColor());
            }
        }
    }

    private void tintProgressBar() {

        // SRC_IN paints the spinner in the content text color.
        int colorTextContent = screen.getColorTextContent();
        ProgressBar loadingSpinner = (ProgressBar) progressContainer.findViewById(R.id.progress_bar);
        loadingSpinner.getIndeterminateDrawable().setColorFilter(colorTextContent, PorterDuff.Mode.SRC_IN);
    }

    private void applyTextStyles() {

        int colorTextContent = screen.getColorTextContent();
        codeField.setTextColor(colorTextContent);

        // SRC_ATOP tints the field background with the content color as well.
        codeField.getBackground().setColorFilter(colorTextContent, PorterDuff.Mode.SRC_ATOP);
        descriptionText.setTextColor(colorTextContent);

        int colorTextPlaceholder = screen.getColorTextPlaceholder();
        codeField.setHintTextColor(colorTextPlaceholder);

        Font font = screen.getFontHeading1();
        if (font != null) {
            Styles.applyFont(descriptionText, font);

        }

        font = screen.getFontLabel1();
        if (font != null) {
            Styles.applyFont(codeField, font);
        }

    }

    @Override
    protected void onDataLoad(Bundle args) {

        // The screen must be set before the styling steps, since all of them read it.
        this.screen = (Screen.LoginAndRegistrationScreen.ModernResetTokenScreen) getArguments().getSerializable(ARG_SCREEN);
        VictoriousHelper.sendComponentViewTracking(screen);
        updatePrompt();
        applyBackground();
        applyTextStyles();
        tintProgressBar();

        // Focus and the keyboard go to the code field. onPause hides the keyboard again.
        codeField.requestFocus();
        VictoriousHelper.showKeyboard(getActivity(), codeField);
        codeField.setOnEditorActionListener(editorActionListener);
    }

    //endregion

    //region boilerplate

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without ResetTokenCallback gets a ClassCastException naming the activity as
            // soon as it attaches.
            callback = (ResetTokenCallback) activity;
            deviceToken = getArguments().getString(ARG_DEVICE_TOKEN);


        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ResetTokenScreenCallbacks");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden on each pause, because onDataLoad opened it for the code field.
        VictoriousHelper.hideKeyboard(getActivity(), codeField);
    }

    //endregion
}
