/*
 * Click listener bound to one BaseLoginFragment; every click, whatever the view, calls that
 * fragment's cancelLogin.
 */
package com.daltaro.fragments;

import android.view.View;

/**
 * Cancels the login on the owning fragment when clicked.
 */
class CancelClickListener
  implements View.OnClickListener
{
  final BaseLoginFragment fragment;

  CancelClickListener(BaseLoginFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View v)
  {
    this.fragment.cancelLogin();
  }
}
