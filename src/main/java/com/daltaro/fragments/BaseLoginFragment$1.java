package com.daltaro.fragments;

import android.view.View;

/**
 * Cancels the login on the owning fragment when clicked.
 */
class BaseLoginFragment$1
  implements View.OnClickListener
{
  final BaseLoginFragment fragment;

  BaseLoginFragment$1(BaseLoginFragment paramBaseLoginFragment)
  {
    this.fragment = paramBaseLoginFragment;
  }
  
  @Override
  public void onClick(View v)
  {
    this.fragment.cancelLogin();
  }
}
