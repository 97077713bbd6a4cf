// Stands in for ExoPlayer 1's MP4 extractor (not served); android.media.MediaPlayer reads the container itself.
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.extractor.Extractor;

/**
 * Marks a source as an MP4 container.
 */
public final class Mp4Extractor implements Extractor {
}
