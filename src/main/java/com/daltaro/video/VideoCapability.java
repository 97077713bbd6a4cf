/*
 * Queries the device's regular codecs for an H.264 decoder each time it is called.
 */
package com.daltaro.video;

import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Whether the device can play video inline.
 */
public class VideoCapability {
    /**
     * True when the device has a decoder for H.264 video, the format the backend serves.
     */
    public static boolean isSupported() {
        // Asks for a 640x360 AVC format; a null decoder name means no codec accepts it.
        MediaCodecList codecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        return codecs.findDecoderForFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360)) != null;
    }
}
