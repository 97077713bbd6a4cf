package com.daltaro.imaging;

/**
 * Private class to hold the actual singleton instance.
 *
 */
class CircularImageOptionsHolder {

   /* Instantiate the singleton */
   static final CircularImageOptions INSTANCE = new CircularImageOptions();

}
