/*
 * Single-method callback that receives a ScreenType value when notified.
 */
package com.daltaro.callback;

import com.daltaro.ScreenType;

public interface PageChangeListener {

    void onPageChanged(ScreenType pScreenType);
}
