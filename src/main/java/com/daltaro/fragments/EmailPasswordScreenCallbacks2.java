package com.daltaro.fragments;

/**
 * The activity hosting EmailPasswordFragment2 must implement this; onAttach enforces it.
 */
public interface EmailPasswordScreenCallbacks2 {
    void onLoginSucceeded();
    void onForgotPasswordClicked();
}
