/*
 * Shows a styled name-entry screen from a serialized screen object and saves the entered name
 * through the shared model. The arguments carry the screen, createContentView finds the views, and
 * onDataLoad styles them and wires the Done action. submitName validates the name, shows the
 * progress overlay and calls model.updateAccount. The ACCOUNT_UPDATE listener reports success to
 * the host through EnterNameScreenCallbacks, and nameSavedPending holds a success that arrives
 * while the fragment is paused until onResume delivers it.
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
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.User;
import com.evlalio.util.Utils;

public final class EnterNameFragment extends BaseFragment {
    private static String SCREEN_KEY = "screen";
    private RelativeLayout container;
    private EditText nameField;
    private TextView descriptionText;
    FrameLayout progressContainer;
    EnterNameScreenCallbacks callbacks;
    private Screen.LoginAndRegistrationScreen.ModernEnterNameScreen screen;
    /**
     * Set when a save completes while the fragment is visible but not resumed; onResume clears it
     * and delivers onNameSaved once.
     */
    private boolean nameSavedPending;

    public static EnterNameFragment newInstance(Screen.LoginAndRegistrationScreen.ModernEnterNameScreen screen) {
        EnterNameFragment fragment = new EnterNameFragment();
        Bundle args = new Bundle();
        args.putSerializable(SCREEN_KEY, screen);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Trims the text before checking, so a name of only spaces such as "   " is rejected with the
     * empty-name error.
     */
    private boolean validateName() {
        boolean result = true;

        String name = nameField.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            nameField.setError(getResources().getString(R.string.modreg_enter_name_prompt_empty));
            result = false;
        }

        return result;
    }

    /**
     * Sets the prompt text, blank when the prompt is null or whitespace.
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
     * Only a solid-colour background is applied; anything else keeps the layout background.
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
     * SRC_IN recolours the spinner drawable with the secondary text colour.
     */
    private void tintProgressBar() {
        Drawable loadingDrawable;
        int color = screen.getColorTextSecondary();

        loadingDrawable = ((ProgressBar) progressContainer.findViewById(R.id.progress_bar)).getIndeterminateDrawable();
        loadingDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Content, placeholder and prompt colours, and the field and heading fonts, come from the
     * screen; fonts are applied only when present.
     */
    private void applyTextStyles() {
        int color = screen.getColorTextContent();;
        nameField.setTextColor(color);

        color = screen.getColorTextPlaceholder();
        nameField.setHintTextColor(color);

        Font font = screen.getFontLabel1();
        if (font != null) {
            Styles.applyFont(nameField, font);
        }

        // sets the bottom border color of the edittext.
        color = screen.getColorTextSecondary();
        nameField.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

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
        container = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_entername_screen, parent, false);
        descriptionText = (TextView) container.findViewById(R.id.description_text);
        nameField = (EditText) container.findViewById(R.id.enter_name);
        progressContainer = (FrameLayout) container.findViewById(R.id.progress_container);

        return container;
    }

    /**
     * The overlay is shown before the model call, and either the listener or onResume hides it.
     */
    public void submitName() {
        if (validateName()) {
            progressContainer.setVisibility(View.VISIBLE);

            User user = new User();
            user.setName(nameField.getText().toString());
            model.updateAccount(user);
        }
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
        // Listens only for ACCOUNT_UPDATE events until onDestroy removes the listener.
        model.addListener(modelListener, Model.Event.ACCOUNT_UPDATE);
    }

    @Override
    protected void onDataLoad(Bundle savedInstanceState) {
        Bundle args = getArguments();
        screen = (Screen.LoginAndRegistrationScreen.ModernEnterNameScreen)
                args.getSerializable(SCREEN_KEY);

        VictoriousHelper.sendComponentViewTracking(screen);

        updatePrompt();
        applyBackground();
        applyTextStyles();
        tintProgressBar();
        // Focus and the keyboard are handled in onResume instead, so they are re-applied each time
        // the fragment returns.
        nameField.setOnEditorActionListener(editorActionListener);
    }

    private Model.ModelListener modelListener = new Model.ModelListener() {

        @Override
        public void onModelChanged(Model model, Model.Event event, Object result) {
            // Updates arriving while the fragment is shown but paused are held until it resumes;
            // those arriving while it is not visible are ignored.
            if (isResumed()) {
                progressContainer.setVisibility(View.GONE);
                callbacks.onNameSaved();
            } else if (isVisible()) {
                nameSavedPending = true;
            }
        }

        @Override
        public void onModelFailure(Model victoriousModel, Model.Event title, Throwable error) {
            progressContainer.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.modreg_failure_network_toast), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Throws a ClassCastException naming the host when the host lacks the callbacks.
            callbacks = (EnterNameScreenCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EnterNameScreenCallbacks");
        }

    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Done on the keyboard submits the name; returning false leaves the action unconsumed.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitName();
            }
            return false;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        model.removeListener(modelListener, Model.Event.ACCOUNT_UPDATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard whenever the fragment pauses; onResume reopens it.
        VictoriousHelper.hideKeyboard(getActivity(), nameField);
    }

    @Override
    public void onResume() {
        super.onResume();
        nameField.requestFocus();
        VictoriousHelper.showKeyboard(getActivity(), nameField);
        // Delivers a save that arrived during the pause, hiding the overlay first just as the
        // resumed path does.
        if (nameSavedPending) {
            nameSavedPending = false;
            progressContainer.setVisibility(View.GONE);
            callbacks.onNameSaved();
        }
    }
}
