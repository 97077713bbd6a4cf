/*
 * Skin elements that can be toggled: the countdown and the click button.
 */
package com.misavo.library.ads;

/**
 * Parts of the linear ad skin that can be switched on or off.
 */
public enum AdFeature {
    COUNTDOWN,
    CLICK_BTN
}
