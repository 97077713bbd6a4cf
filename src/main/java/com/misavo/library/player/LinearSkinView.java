/*
 * Overlay shown over a linear ad: a translucent top bar with a countdown label on the left and a
 * learn-more button on the right. Callers supply publisher labels, ad position, click URL and
 * listener. showAd and applyFeatures then decide which parts appear. onProgress rewrites the
 * countdown text as time passes, and reset hides everything and clears the per-ad state. The
 * button's listener and accent drawable read clickButton, clickUrl and learnMoreListener directly
 * from this view.
 */
package com.misavo.library.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.misavo.library.ads.AdFeature;
import com.misavo.library.ads.AdFeatures;
import com.misavo.library.config.PublisherConfig;
import com.misavo.library.logging.Logger;

public class LinearSkinView extends RelativeLayout {
    /**
     * Source of the button and countdown labels; it must be set before applyFeatures or onProgress
     * runs, since both dereference it without a null check.
     */
    private PublisherConfig publisherData;
    private ViewGroup container;
    private TextView countdownLabel;
    TextView clickButton;
    
    LearnMoreListener learnMoreListener;
    
    private AdFeatures adFeatures;
    private final int horizontalPadding = 22;
    private final int verticalPadding = 14;
    private final int textColor = Color.LTGRAY;
    private final int textSize = 14; // 14 SP
    /**
     * Position values substituted into the countdown text; an adsTotal above 1 is also what allows
     * the countdown prefix to be used.
     */
    private int adIndex = 0;
    private int adsTotal = 0;
    /**
     * Last whole-second value shown; onProgress skips rebuilding the text while the rounded-up
     * seconds left still match it.
     */
    private int lastCountdownSeconds = 0;
    private boolean countdownEnabled = false;
    private boolean clickEnabled = false;
    
    String clickUrl;

    
    /**
     * Accent drawable for the click through button. It draws a single vertical
     * accent on the left matching the height of the button itself.
     */
    private final AccentBarDrawable accentDrawable = new AccentBarDrawable(this);

    public LinearSkinView(Context context) {
        super(context);

        buildViews();
    }

    /*
     * Converts the given time in seconds to a user-friendly clock string.
     */
    private String formatTime(int seconds) {
        // Example: 75 gives 1 and 15, so "1:15"; 65 gives "1:05" because seconds below 10 get a
        // leading zero, while minutes are never padded.
        int minutes = seconds / 60;
        int displaySeconds = seconds % 60;
        return new StringBuilder()
            .append(minutes)
            .append(":")
            .append(displaySeconds > 9 ? displaySeconds : "0" + displaySeconds)
            .toString();
    }

    private void buildViews() {
        Logger.info("Building UI elements for Linear Skin");
        
        // Start off with the entire skin view hidden; showAd makes it visible.
        setVisibility(View.GONE);
        
        // The bar is hidden separately from the skin, so showAd can reveal the skin while
        // applyFeatures alone decides whether the bar appears.
        container = new RelativeLayout(getContext());
        container.setBackgroundColor(0x99000000);
        container.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(container, params);

        countdownLabel = new TextView(getContext());
        countdownLabel.setTextColor(this.textColor);
        countdownLabel.setTextSize(this.textSize);
        countdownLabel.setPadding(this.horizontalPadding, this.verticalPadding, this.horizontalPadding, this.verticalPadding);
        countdownLabel.setText("");
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        container.addView(countdownLabel, params);
        
        clickButton = new TextView(getContext());
        clickButton.setTextColor(this.textColor);
        clickButton.setTextSize(this.textSize);
        clickButton.setPadding(this.horizontalPadding, this.verticalPadding, this.horizontalPadding, this.verticalPadding);
        clickButton.setText("");
        // The accent drawable reads this button's height when drawing, giving a thin line along
        // its left edge.
        clickButton.setBackgroundDrawable(this.accentDrawable);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(clickButton, params);
    
    }

    /**
     * Acts only after applyFeatures has set clickEnabled, which already requires a non-empty URL;
     * each call attaches a fresh click listener.
     */
    private void showClickButton() {
        if ((adFeatures != null) && (clickEnabled)) {
            boolean hasUrl = ((clickUrl != null) && (clickUrl.length() > 0));
            if (hasUrl) {
                Logger.debug("Init click button playerHandles=" + publisherData.playerHandles + ", url=" + clickUrl);
                clickButton.setText(publisherData.labels.clickLabel);
                clickButton.setVisibility(View.VISIBLE);
                clickButton.setOnClickListener(new LearnMoreClickListener(this));
            } else {
                Logger.warn("Not rendering a clickthru button, " + (hasUrl ? "adapter does not support this" : "creative has no click URL defined"));
            }
        }
    }

    /**
     * Returns the view to its just-built state between ads; showAd, the setters and applyFeatures
     * must run again before anything is shown.
     */
    public void reset() {
        setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        clickButton.setText("");
        clickButton.setVisibility(View.GONE);
        countdownLabel.setText("");
        adIndex = adsTotal = 0;
        lastCountdownSeconds = 0;
        clickButton.setOnClickListener(null);
        learnMoreListener = null;
        clickUrl = null;
        countdownEnabled = clickEnabled = false;
        adFeatures = null;
    }

    public void onProgress(double secondsLeft, double currentProgress) {
        // make sure to apply features first or this will bail below.
        if (countdownEnabled && adFeatures != null) {
            // Rounds up, so 4.2 seconds left shows 5, and the label text changes only when this
            // whole-second value changes.
            int currentCountdown = (int) Math.ceil(secondsLeft);
            if (lastCountdownSeconds != currentCountdown) {
                lastCountdownSeconds = currentCountdown;
                
                boolean hasPrefix = (adsTotal > 1) && (publisherData.labels.countdownPrefix != null) && (publisherData.labels.countdownPrefix.length() > 0);
                boolean hasSuffix = (publisherData.labels.countdownSuffix != null) && (publisherData.labels.countdownSuffix.length() > 0);
                
                // At zero the label keeps its previous text rather than showing 0.
                if ((hasSuffix || hasPrefix) && (currentCountdown > 0)) {
                    // Example: prefix "Ad {ADINDEX} of {ADSTOTAL}", suffix "{COUNTDOWNTIME}",
                    // adIndex 1, adsTotal 2 and 75 seconds left give "Ad 1 of 2 1:15"; with a
                    // single ad the prefix is dropped.
                    String countdownText = new StringBuilder()
                        .append(hasPrefix ? publisherData.labels.countdownPrefix : "")
                        .append((hasPrefix && hasSuffix) ? " " : "")
                        .append(hasSuffix ? publisherData.labels.countdownSuffix : "")
                        .toString()
                        .replace("{COUNTDOWN}",     String.valueOf(currentCountdown))
                        .replace("{COUNTDOWNTIME}", formatTime(currentCountdown))
                        .replace("{ADINDEX}",       String.valueOf(adIndex))
                        .replace("{ADSTOTAL}",      String.valueOf(adsTotal));
    
                    countdownLabel.setText(countdownText);
                }
            }
        }
    }

    public void setAdPosition(int adIndex, int adsTotal) {
        this.adIndex = adIndex;
        this.adsTotal = adsTotal;
    }

    /**
     * Shows the skin but not the bar; applyFeatures must follow for the countdown or button to
     * appear.
     */
    public void showAd(AdFeatures adFeatures) {
        this.adFeatures = adFeatures;
        this.setVisibility(View.VISIBLE);
    }
    
    /**
     * Must run before applyFeatures, which checks this URL when deciding whether the button is
     * enabled.
     */
    public void setClickThrough(final String clickUrl, final LearnMoreListener learnMoreListener) {
        this.clickUrl = clickUrl;
        this.learnMoreListener = learnMoreListener;
    }

    /**
     * Requires showAd and setPublisherData first, since it reads adFeatures and publisherData
     * without null checks; the countdown needs COUNTDOWN plus a usable prefix or suffix, and the
     * button needs CLICK_BTN plus a non-empty URL.
     */
    public void applyFeatures() {
        boolean hasPrefix = (adsTotal > 1) && (publisherData.labels.countdownPrefix != null) && (publisherData.labels.countdownPrefix.length() > 0);
        boolean hasSuffix = (publisherData.labels.countdownSuffix != null) && (publisherData.labels.countdownSuffix.length() > 0);       
        countdownEnabled = (adFeatures.isEnabled(AdFeature.COUNTDOWN)) && (hasSuffix || hasPrefix);
        clickEnabled = (adFeatures.isEnabled(AdFeature.CLICK_BTN)) && (clickUrl != null) && (clickUrl.length() > 0);
        showClickButton();
        
        // Show the container if any features are enabled.
        if (countdownEnabled || clickEnabled) {
            // The bar is only ever hidden again by reset, never here.
            container.setVisibility(View.VISIBLE);
        }
    }
    
    public void setPublisherData(final PublisherConfig publisherData) {
        this.publisherData = publisherData; 
    }
}
