/*
 * Vertical layout that centers a spinner above a text line and switches between three states:
 * spinner with an optional message, message alone, or hidden. Each show method sets the spinner's
 * visibility, then the text, then makes the panel visible.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A centered progress spinner with an optional message below it. It starts with the spinner
 * showing.
 */
public class LoadingPanel extends LinearLayout {

   private final ProgressBar progress;
   private final TextView message;

   /**
    * @param progressStyle the style attribute of the spinner, e.g. android.R.attr.progressBarStyle
    */
   public LoadingPanel(Context context, int progressStyle) {
      super(context);
      setOrientation(VERTICAL);
      setGravity(Gravity.CENTER);

      // The style attribute is passed as the default style, and indeterminate mode keeps the
      // spinner turning without progress values.
      progress = new ProgressBar(context, null, progressStyle);
      progress.setIndeterminate(true);
      addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

      message = new TextView(context);
      message.setGravity(Gravity.CENTER);
      // The message takes no space until a show method supplies text.
      message.setVisibility(GONE);
      addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
   }

   /**
    * Shows the panel with the spinner and the message, or no message when it is null.
    */
   public void showProgress(CharSequence text) {
      progress.setVisibility(VISIBLE);
      setMessage(text);
      setVisibility(VISIBLE);
   }

   /**
    * Hides the panel.
    */
   public void hideProgress() {
      setVisibility(GONE);
   }

   /**
    * Shows the panel with the message in place of the spinner.
    */
   public void showMessage(int textId) {
      progress.setVisibility(GONE);
      setMessage(getResources().getText(textId));
      setVisibility(VISIBLE);
   }

   private void setMessage(CharSequence text) {
      message.setText(text);
      // Null text collapses the line with GONE so the spinner stays centered on its own.
      message.setVisibility(text == null ? GONE : View.VISIBLE);
   }

}
