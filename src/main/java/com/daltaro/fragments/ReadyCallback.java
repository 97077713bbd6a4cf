/*
 * Callback with no arguments, invoked to signal that something is ready.
 */
package com.daltaro.fragments;

public interface ReadyCallback {
    void onReady();
}
