/*
 * Contract a landing screen's host activity implements to supply sign-in options and receive user
 * taps.
 */
package com.daltaro.fragments;

import com.daltaro.model.SignInOption;

import java.util.List;

public interface LandingScreenCallbacks
{
    void onSignInOptionSelected(SignInOption signInOption);
    List<SignInOption> getSignInOptions();

    void onTermsClicked();
    void onPrivacyPolicyClicked();
}
