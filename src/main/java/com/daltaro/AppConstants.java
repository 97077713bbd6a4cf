/*
 * Declares an empty final class with no members or constants.
 */
package com.daltaro;

public final class AppConstants
  {
  }
