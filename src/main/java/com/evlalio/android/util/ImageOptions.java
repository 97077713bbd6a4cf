package com.evlalio.android.util;

/**
 * Options handed to an {@link ImageFilter}.
 */
public class ImageOptions {

}
