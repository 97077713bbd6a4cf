// Stands in for ExoPlayer 1's container extractor type (not served); android.media.MediaPlayer reads the container itself.
package com.google.android.exoplayer.extractor;

/**
 * Names the container format of a media source.
 */
public interface Extractor {
}
