/*
 * Hands the accepted reset code and the device token to the hosting activity.
 */
package com.daltaro.fragments;

public interface ResetTokenCallback {

    public void onCodeSubmitted(String code, String deviceToken);
}
