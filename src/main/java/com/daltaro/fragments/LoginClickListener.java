/*
 * Handles clicks on the login button of the logged-out profile prompt. Each click opens the shared
 * login dialog in the profile fragment's manager, using the register-profile message.
 */
package com.daltaro.fragments;

import android.view.View;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;

class LoginClickListener implements android.view.View.OnClickListener {

  final ProfileFragment profile;

  LoginClickListener (ProfileFragment profile) {
    this.profile = profile;
  }

  @Override
  public void onClick (View v) {
    VictoriousHelper.showLoginDialog(profile.getFragmentManager(), R.string.msg_register_profile);
  }

}
