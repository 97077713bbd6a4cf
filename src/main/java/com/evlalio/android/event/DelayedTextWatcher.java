/*
 * Debounces edits to a text field: each change reschedules one callback posted on the field, so
 * the listener runs once, 300 ms after the last edit.
 */
package com.evlalio.android.event;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Calls the listener once the text of the field has stopped changing for a short while.
 */
public class DelayedTextWatcher implements TextWatcher {

   private static final int DELAY_MILLIS = 300;

   private final EditText field;
   private final ActionListener listener;

   private final Runnable fire = new Runnable() {
      @Override
      public void run() {
         listener.onAction();
      }
   };

   public DelayedTextWatcher(EditText field, ActionListener listener) {
      this.field = field;
      this.listener = listener;
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   @Override
   public void afterTextChanged(Editable s) {
      // Dropping the pending run first is what restarts the wait; edits at 0, 200 and 400 ms fire
      // the listener once, at 700 ms.
      field.removeCallbacks(fire);
      field.postDelayed(fire, DELAY_MILLIS);
   }

}
