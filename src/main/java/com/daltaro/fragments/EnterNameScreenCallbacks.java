/*
 * Host-activity callback told when the entered name has been saved.
 */
package com.daltaro.fragments;

public interface EnterNameScreenCallbacks {
    void onNameSaved();
}
