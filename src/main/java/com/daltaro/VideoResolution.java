/*
 * Lists two 16:9 video sizes; AppToolkit.resolutionFor picks one from the network type.
 */
package com.daltaro;

public enum VideoResolution
  {
    // 16:9

    RESOLUTION_720x405,

    RESOLUTION_480x270
  }
