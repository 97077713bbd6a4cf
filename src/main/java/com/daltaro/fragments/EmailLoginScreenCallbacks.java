/*
 * Callbacks through which an email login screen reports a successful login or a forgotten-password
 * tap to its host.
 */
package com.daltaro.fragments;

/**
 * The activity hosting EmailLoginFragment must implement this; onAttach enforces it.
 */
public interface EmailLoginScreenCallbacks {
    void onLoginSucceeded();
    void onForgotPasswordClicked();
}
