/*
 * Callback contract with one no-argument method, invoked when an action fires.
 */
package com.evlalio.android.event;

/**
 * Told when an action happens (a timer fires, typing pauses).
 */
public interface ActionListener {

   void onAction();

}
