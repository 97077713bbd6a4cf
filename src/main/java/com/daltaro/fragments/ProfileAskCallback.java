/*
 * Lets the hosting activity start picture capture and learn the profile step is finished.
 */
package com.daltaro.fragments;

public interface ProfileAskCallback {

    public void onTakePictureClicked();
    public void onProfileUpdated();
}
