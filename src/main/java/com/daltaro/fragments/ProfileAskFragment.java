/*
 * Asks the user for a profile picture and saves it to the account through the shared model.
 * Tapping the picture area only tells the hosting activity to take a picture. When
 * showProfileImagePreview is given a file, the fragment previews it and switches to success
 * prompts. submitProfileImage then either uploads that file with model.updateAccount, or finishes
 * straight away when no picture was taken. During an upload the spinner stays up until
 * modelListener hears an ACCOUNT_UPDATE result. onResume delivers any success that modelListener
 * held back.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.imaging.AvatarUtils;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.User;

import java.io.File;

public class ProfileAskFragment extends BaseFragment {

    /**
     * Bundle key for the serialized screen description, written in newInstance and read in
     * onDataLoad.
     */
    private static String ARG_SCREEN = "screen";

    private Screen.LoginAndRegistrationScreen.ModernProfilePictureScreen screen;
    private RelativeLayout rootLayout;
    private FrameLayout takePictureContainer;
    private TextView descriptionText;
    private TextView takePictureButton;
    private ImageView profileView;
    /**
     * Null until showProfileImagePreview runs. submitProfileImage branches on it.
     */
    private File profileImageFile;

    FrameLayout progressContainer;
    ProfileAskCallback callback;
    /**
     * Set by modelListener when it defers a success, and cleared in onResume when that success is
     * delivered.
     */
    private boolean profileUpdatedPending;

    public static ProfileAskFragment newInstance(Screen.LoginAndRegistrationScreen.ModernProfilePictureScreen screen) {
        ProfileAskFragment fragment = new ProfileAskFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCREEN, screen);
        fragment.setArguments(args);
        return fragment;
    }

    //region logic

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_profile_ask, container, false);
        takePictureContainer = (FrameLayout) rootLayout.findViewById(R.id.take_profile_container);
        descriptionText = (TextView) rootLayout.findViewById(R.id.description_text);
        profileView = (ImageView) rootLayout.findViewById(R.id.profile_view);
        takePictureButton = (TextView) rootLayout.findViewById(R.id.take_picture);
        progressContainer = (FrameLayout) rootLayout.findViewById(R.id.progress_container);
        return rootLayout;
    }

    private void applyPrompts() {

        // Unlike the other screens here, a blank prompt leaves the layout's text in place rather
        // than clearing it.
        String descriptionPrompt = screen.getScreenPrompt();
        if (descriptionPrompt != null && !descriptionPrompt.trim().isEmpty()) {
            descriptionText.setText(descriptionPrompt);
        }

        String takePictureButtonPrompt = screen.getButtonPrompt();
        if (takePictureButtonPrompt != null && !takePictureButtonPrompt.trim().isEmpty()) {
            takePictureButton.setText(takePictureButtonPrompt);
        }
    }


    private View.OnClickListener takePictureClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The fragment does not capture the picture itself; it only notifies the activity.
            callback.onTakePictureClicked();
        }
    };

    public void submitProfileImage() {

        // Upload the chosen picture, or go on directly when none was taken
        if (profileImageFile != null) {
            // The spinner goes up first, then the upload starts. modelListener hides the spinner
            // in either outcome.
            progressContainer.setVisibility(View.VISIBLE);
            // The same file URI is cached with AvatarUtils and also sent as the profile image of a
            // new User. No other field of that User is set here.
            AvatarUtils.cacheAvatar(Uri.fromFile(profileImageFile));
            User user = new User();
            user.setProfileImage(Uri.fromFile(profileImageFile).toString());
            model.updateAccount(user);
        } else {
            // With no picture the step finishes at once, with no request and no spinner.
            callback.onProfileUpdated();
        }
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // This registration is undone in onDestroy with the same event, ACCOUNT_UPDATE.
        super.onFragmentCreate(savedInstanceState);
        model.addListener(modelListener, Model.Event.ACCOUNT_UPDATE);
    }

    private void showSuccessPrompts() {

        // Each success text falls back to a string resource when the screen's value is null or
        // blank, for example "" or "  ".
        String descriptionSuccess = screen.getScreenSuccessMessage();
        if (descriptionSuccess != null && !descriptionSuccess.trim().isEmpty()) {
            descriptionText.setText(descriptionSuccess);
        } else {
            descriptionText.setText(R.string.modreg_profileask_description_success);
        }

        String takePictureButtonSuccess = screen.getButtonSuccessMessage();
        if (takePictureButtonSuccess != null && !takePictureButtonSuccess.trim().isEmpty()) {
            takePictureButton.setText(takePictureButtonSuccess);
        } else {
            takePictureButton.setText(R.string.modreg_edit_profile_picture);
        }

    }

    /**
     * The file is kept only after the preview is shown, and submitProfileImage uploads only when it is set.
     */
    public void showProfileImagePreview(File profileImage) {
        ImageLoader.getInstance().displayImage(Uri.fromFile(profileImage).toString(), profileView);
        showSuccessPrompts();
        this.profileImageFile = profileImage;
    }

    private void applyBackground() {

        Background screenBackground = screen.getBackground();
        if (screenBackground != null) {
            if (screenBackground instanceof Background.SolidColorBackground) {
                rootLayout.setBackgroundColor(((Background.SolidColorBackground) screenBackground).getColor());
            }
        }
    }

    private void tintProgressBar() {
        // The spinner takes the accent color, while the text uses the content color.
        int colorTextContent = screen.getColorAccent();
        ProgressBar loadingSpinner = (ProgressBar) progressContainer.findViewById(R.id.progress_bar);
        loadingSpinner.getIndeterminateDrawable().setColorFilter(colorTextContent, PorterDuff.Mode.SRC_IN);
    }

    private void applyTextStyles() {

        int colorTextContent = screen.getColorTextContent();
        descriptionText.setTextColor(colorTextContent);
        Font font = screen.getFontHeading1();
        if (font != null) {
            Styles.applyFont(descriptionText, font);
        }

        // The picture button is styled as a link, with the link color and the button font.
        int colorLink = screen.getColorLink();
        takePictureButton.setTextColor(colorLink);
        font = screen.getFontButton1();
        if (font != null) {
            Styles.applyFont(takePictureButton, font);
        }
    }

    @Override
    protected void onDataLoad(Bundle args) {

        // The screen must be set first, because every apply step below reads it.
        this.screen = (Screen.LoginAndRegistrationScreen.ModernProfilePictureScreen) getArguments().getSerializable(ARG_SCREEN);
        VictoriousHelper.sendComponentViewTracking(screen);
        applyPrompts();
        applyBackground();
        applyTextStyles();
        tintProgressBar();
        // The whole container is the tap target, not only the button text.
        takePictureContainer.setOnClickListener(takePictureClickListener);
    }

    //endregion

    //region boilerplate

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (ProfileAskCallback) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ProfileAskCallback");
        }
    }

    private Model.ModelListener modelListener = new Model.ModelListener() {
        @Override
        public void onModelChanged(Model model, Model.Event event, Object data) {
            // Any ACCOUNT_UPDATE success counts as finishing this step, whatever the data. One
            // arriving while the fragment is shown but paused is held until it resumes.
            if (!isResumed() && isVisible()) {
                profileUpdatedPending = true;
                return;
            }
            // Reached when the fragment is resumed, and also when it is neither resumed nor
            // visible, so a hidden fragment finishes at once.
            progressContainer.setVisibility(View.GONE);
            callback.onProfileUpdated();

        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable error) {
            // Every failure gets the same network toast, whatever the error type.
            progressContainer.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.modreg_failure_network_toast), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag first keeps a later resume from reporting the same success twice.
        if (profileUpdatedPending) {
            profileUpdatedPending = false;
            progressContainer.setVisibility(View.GONE);
            callback.onProfileUpdated();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops ACCOUNT_UPDATE results from reaching this fragment after it is destroyed.
        model.removeListener(modelListener, Model.Event.ACCOUNT_UPDATE);
    }

    //endregion
}
