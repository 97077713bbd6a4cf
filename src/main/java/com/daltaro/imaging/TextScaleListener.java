package com.daltaro.imaging;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.evlalio.android.Tools;

/**
 * Sets the text size of a TextView from the width of a parent view,
 * the styled font size and the screen width.
 */
public class TextScaleListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Parent view and textview */
    private View view;
    /**
     * Text size follows the parent view's width in proportion to the screen width.
     */
    private TextView textView;

    /** Screen width */
    private static int screenWidth;

    /** Get the screen width on class load */
    static {
        // The screen width is read once when the class loads, so later rotation or resize is not
        // seen.
        Context ctx = AppToolkit.getInstance().getContext();
        Tools tools = new Tools(ctx);
        screenWidth = tools.width();
    }

    /** Constructor
     * @param v the parent view
     * @param textView the child textview
     */
    public TextScaleListener(View v, TextView textView) {
        this.view = v;
        this.textView = textView;
    }

    /** The actual sizing
     */
    @Override
    public void onGlobalLayout() {
        float percentWidth = (float) view.getWidth() * Styles.scaledTextFont.getFontSize();
        // Example: a 540px view, font size 20 and a 1080px screen give 540 * 20 / 1080 = 10.
        float textSize =  percentWidth / (float) screenWidth;
        this.textView.setTextSize(textSize);
    }
}
