/*
 * These are empty shadows that the profile tests list in @Config; because they shadow no methods,
 * TabHost and TabSpec run their real code.
 */
package com.daltaro;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's default shadow finds the tab widget only in an
 * activity's window, so a TabHost built in code before it is attached has none.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
