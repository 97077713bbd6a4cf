package com.daltaro.fragments;

/**
 * The activity hosting EmailLoginFragment must implement this; onAttach enforces it.
 */
public interface EmailPasswordScreenCallbacks2 {
    void onLoginSucceeded();
    void onForgotPasswordClicked();
}
