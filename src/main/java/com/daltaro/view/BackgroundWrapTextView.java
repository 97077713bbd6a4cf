/*
 * Measures a TextView whose width shrinks to its widest laid-out line instead of the width it was
 * offered. A background then hugs the text rather than filling the space the parent allows.
 */
package com.daltaro.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The BackgroundWrapTextView is A TextView that will resize itself in order
 * to wrap itself to fit the text content. This can be useful for applying
 * a background onto a TextView.
 */
public class BackgroundWrapTextView extends TextView {

    public BackgroundWrapTextView(Context context) {
        super(context);
    }

    public BackgroundWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundWrapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackgroundWrapTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first so that getLayout holds line breaks for the offered width;
        // the layout is only narrowed afterwards, never re-wrapped.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = getLayout();
        if (layout != null) {
            final int lineCount = layout.getLineCount();
            float lineWidth = 0;
            // Scans every line for the widest one, since with wrapped text any line, not only the
            // first, can be the longest.
            for (int i = 0; i < lineCount; i++) {
                float newLineWidth = layout.getLineWidth(i);
                if (newLineWidth > lineWidth) {
                    lineWidth = newLineWidth;
                }
            }

            // Rounds up so a fractional glyph width is not cut off, for example 120.3 px becomes
            // 121.
            final int width = (int) Math.ceil(lineWidth);
            // Height stays as measured and only the width changes: widest line plus the left and
            // right compound padding, so 121 px with 8 px on each side gives 137.
            setMeasuredDimension(width + getCompoundPaddingLeft() + getCompoundPaddingRight(), getMeasuredHeight());
        }
    }
}
