/*
 * Chooses whether GalleryFragment lists device images or videos.
 */
package com.daltaro.fragments;

public enum GalleryMode {
    IMAGE,
    VIDEO
}
