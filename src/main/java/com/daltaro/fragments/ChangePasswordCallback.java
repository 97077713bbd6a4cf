/*
 * Lets the hosting activity learn that the password reset has succeeded.
 */
package com.daltaro.fragments;

public interface ChangePasswordCallback {

    public void onPasswordReset();
}
