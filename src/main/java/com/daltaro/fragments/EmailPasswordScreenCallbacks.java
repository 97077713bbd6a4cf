/*
 * Host-activity callback told whether login finished with status complete.
 */
package com.daltaro.fragments;

public interface EmailPasswordScreenCallbacks {
    void onLoginResult(boolean result);
}
