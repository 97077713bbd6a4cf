/*
 * Two screen positions where a panel can be anchored, centre or bottom.
 */
package com.evlalio.util;

/**
 * Where a panel is anchored on the screen.
 */
public enum Side {
   CENTER,
   BOTTOM
}
