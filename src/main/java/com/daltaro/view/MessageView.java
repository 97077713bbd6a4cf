/*
 * Panel with an icon, title, message and optional buttons, plus a centred spinner for loading.
 * init builds a vertical content column that fills the frame and layers the spinner above it,
 * hidden. showLoading swaps to the spinner, and showContent swaps back. The text and icon setters
 * update the column directly, and addButton appends to the same column.
 */
package com.daltaro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.evlalio.android.Tools;

public class MessageView extends FrameLayout {

    /**
     * Holds the whole content column (icon, title, message and added buttons), so hiding it hides
     * all of them.
     */
    private LinearLayout buttonContainer;
    private ImageView icon;
    private TextView title;
    private TextView message;
    private ProgressBar progressBar;

    public MessageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Layout
        buttonContainer = createLayout();
        // The content fills this frame.
        addView(buttonContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Progress
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        progressBar = new ProgressBar(getContext());
        // Added after the column, so within the frame the spinner draws on top of it.
        addView(progressBar, layoutParams);

        // Hide progress by default.
        hideProgress();
    }

    private LinearLayout createLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        Tools tools = Tools.createNoIdInstance(getContext());

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        layout.setPadding(Styles.spacing, Styles.spacing, Styles.spacing, Styles.spacing);

        // Icon
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Styles.iconSize, Styles.iconSize);
        layoutParams.setMargins(Styles.horizontalSpacing, Styles.iconTopMargin, Styles.horizontalSpacing, Styles.spacing);
        icon = tools.newImage();
        layout.addView(icon, layoutParams);

        // Title
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(Styles.spacing, Styles.verticalSpacing, Styles.spacing, Styles.verticalSpacing);
        title = Styles.createTextView(null, Styles.titleFont, Styles.defaultTextColor, tools);
        layout.addView(title, layoutParams);
        // The title gets a fixed resource id and is limited to three lines.
        title.setId(R.id.title);
        title.setMaxLines(3);

        // Message
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(Styles.spacing, Styles.verticalSpacing, Styles.spacing, Styles.verticalSpacing);
        message = Styles.createTextView(null, Styles.messageFont, Styles.defaultTextColor, tools);
        layout.addView(message, layoutParams);

        return layout;
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showButtons() {
        buttonContainer.setVisibility(View.VISIBLE);
    }

    private void hideButtons() {
        buttonContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the entire content column, not just the buttons, while the spinner shows.
     */
    public void showLoading() {
        showProgress();
        hideButtons();
    }

    /**
     * Each call appends one button below the message, inside its own padded LinearLayout that
     * fills the column's width. That wrapper's BOTTOM gravity keeps the button at its bottom. A
     * fresh Tools instance creates the button, which is styled with the shared button font and
     * size.
     */
    public void addButton(int titleResId, Drawable background, int textColor, OnClickListener clickListener) {
        Tools tools = Tools.createNoIdInstance(getContext());

        Button button = tools.newButton(titleResId, clickListener);
        button.setBackground(background);
        button.setTextColor(textColor);
        button.setTypeface(Styles.buttonFont.getTypeface());
        tools.setTextSize(button, Styles.buttonFont.getFontSize());

        LinearLayout containerView = new LinearLayout(getContext());
        containerView.setGravity(Gravity.BOTTOM);
        containerView.setPadding(Styles.horizontalSpacing, Styles.buttonPadding, Styles.horizontalSpacing, Styles.buttonPadding);
        containerView.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Buttons stack in the order they are added.
        buttonContainer.addView(containerView, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Restores the column hidden by showLoading and removes the spinner.
     */
    public void showContent() {
        hideProgress();
        showButtons();
    }

    /**
     * The icon, title and message setters write straight into the column views and work in both
     * the loading and content states.
     */
    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }

    public void setMessage(String message) {
        this.message.setText(message);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }
}
