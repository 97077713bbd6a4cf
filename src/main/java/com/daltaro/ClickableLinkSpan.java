/*
 * Marks a span of text that passes clicks to a supplied View.OnClickListener and draws the link in
 * Styles.linkColor with no underline.
 */
package com.daltaro;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

// Span for TextView
class ClickableLinkSpan extends ClickableSpan
  {
    /**
     * Kept for the span's lifetime, and every click on the span's text calls it with the clicked
     * view.
     */
    private final android.view.View.OnClickListener listener;

    public ClickableLinkSpan(View.OnClickListener listener)
      {
        this.listener = listener;
      }

    //---- public methods ----

    @Override
    public void onClick(View view)
      {
        listener.onClick(view);
      }


    @Override
    public void updateDrawState(TextPaint ds)
      {
        // link color without underline
        ds.setColor(Styles.linkColor);
        ds.setUnderlineText(false);
      }
  }
