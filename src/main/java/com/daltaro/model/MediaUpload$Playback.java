package com.daltaro.model;

/**
 * Playback mode of uploaded media: repeat or play a single time.
 */
public enum MediaUpload$Playback
{
    loop,
    once
}
