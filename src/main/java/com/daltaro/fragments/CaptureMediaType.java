/*
 * Kinds of media the capture flow can produce: a still image or a video.
 */
package com.daltaro.fragments;

public enum CaptureMediaType {IMAGE, VIDEO}
