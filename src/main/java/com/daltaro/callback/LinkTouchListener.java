/*
 * Makes ClickableSpans inside a TextView respond to taps. A down or up over a span is consumed,
 * but onClick fires only on up; touches elsewhere return false so the view handles them normally.
 */
package com.daltaro.callback;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Allowing links in TextViews to be clickable
 */
public class LinkTouchListener implements android.view.View.OnTouchListener
{
    @Override
    public boolean onTouch(View pView, MotionEvent pMotionEvent)
    {
        // Must be attached only to a TextView; any other view throws ClassCastException.
        TextView widget = (TextView) pView;
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(widget.getText());

        int action = pMotionEvent.getActionMasked();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
        {
            int x = (int) pMotionEvent.getX();
            int y = (int) pMotionEvent.getY();

            // Removing padding and adding scroll puts the point in layout coordinates, so padded
            // or scrolled text maps to the right character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    // When spans overlap, only the first one is clicked.
                    links[0].onClick(widget);
                }

                return true;
            }
        }
        return false;
    }
}
