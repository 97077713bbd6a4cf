/*
 * Clickable span that forwards taps to the login fragment it holds and draws itself as a link.
 */
package com.daltaro.fragments;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.daltaro.Styles;

/**
 * A tappable text span that opens the reset-password dialog.
 */
class ForgotPasswordSpan
  extends ClickableSpan
{
  final BaseLoginFragment fragment;

  ForgotPasswordSpan(BaseLoginFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View widget)
  {
    this.fragment.showResetPasswordDialog();
  }
  
  @Override
  public void updateDrawState(TextPaint ds)
  {
    // Sets the shared link color and an underline on the paint, replacing the default link
    // styling.
    ds.setColor(Styles.linkColor);
    ds.setUnderlineText(true);
  }
}
