/*
 * Holds a fragment and one EditText and, on every click, passes that EditText to the fragment's
 * clearText, so the clearing itself is done by the fragment.
 */
package com.daltaro.fragments;

import android.view.View;
import android.widget.EditText;

/**
 * Clears the EditText bound at construction, whatever view was clicked.
 */
class ClearButtonListener
  implements View.OnClickListener
{
  final BaseLoginFragment fragment;
  final EditText text;

  ClearButtonListener(BaseLoginFragment fragment, EditText text)
  {
    this.fragment = fragment;
    this.text = text;
  }
  
  @Override
  public void onClick(View v)
  {
    this.fragment.clearText(this.text);
  }
}
