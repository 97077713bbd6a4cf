/*
 * Holds the login fragment and forwards a dialog button press to it.
 */
package com.daltaro.fragments;

import android.content.DialogInterface;

/**
 * Submits the forgot-password request. It does this for any dialog button, since which is ignored.
 */
class ResetPasswordConfirmListener
  implements DialogInterface.OnClickListener
{
  /**
   * Held for the listener's whole life, so the fragment stays reachable as long as the dialog
   * keeps this listener.
   */
  final BaseLoginFragment fragment;

  ResetPasswordConfirmListener(BaseLoginFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.fragment.submitForgotPassword();
  }
}
