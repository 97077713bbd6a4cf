/*
 * Base for click listeners that reach their cell through a weak reference, so subclasses must
 * handle null.
 */
package com.daltaro.placeholder;

import android.view.View;

import java.lang.ref.WeakReference;

public abstract class WeakClickListener implements View.OnClickListener {

    final WeakReference<StreamItemView> viewRef;

    WeakClickListener(StreamItemView streamItem) {
        viewRef = new WeakReference<>(streamItem);
    }
}
