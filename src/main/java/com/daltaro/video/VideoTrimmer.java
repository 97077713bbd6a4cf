/*
 * Copies the compressed samples of an MP4 into a new MP4 without decoding them, optionally cutting
 * a time range and dropping audio. trim and convertToGif only pick the microsecond range and the
 * audio choice. copySamples does the work: it selects tracks on a MediaExtractor, adds them to a
 * MediaMuxer, seeks, and moves samples one at a time with rebased timestamps. Failures surface as
 * ConnectionException, and both objects are released on every path.
 */
package com.daltaro.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.daltaro.callback.ConnectionException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts and converts MP4 videos without re-encoding, by copying their samples from a
 * MediaExtractor into a MediaMuxer.
 */
public class VideoTrimmer {
    /**
     * Lower bound of the sample buffer, 1 MiB; a selected track that declares a larger maximum
     * input size raises it.
     */
    private static final int MIN_BUFFER_SIZE = 1024 * 1024;

    /**
     * Writes the part of in between startSec and endSec to out. The cut starts at the last key
     * frame at or before startSec, and out's timestamps start at 0.
     */
    public void trim(File in, File out, float startSec, float endSec) throws ConnectionException {
        // Seconds become microseconds: 2.5 s gives 2,500,000 µs, and the cast truncates the float
        // product.
        copySamples(in, out, (long) (startSec * 1000000L), (long) (endSec * 1000000L), true);
    }

    /**
     * Writes the video track of video alone to gif: the silent clip the app plays and uploads as a
     * GIF.
     */
    public void convertToGif(File video, File gif) throws ConnectionException {
        // A start of 0 skips the seek, and Long.MAX_VALUE means only the end of the stream stops
        // the copy.
        copySamples(video, gif, 0, Long.MAX_VALUE, false);
    }

    private void copySamples(File in, File out, long startUs, long endUs, boolean withAudio) throws ConnectionException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(in.getAbsolutePath());
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            int[] muxerTracks = new int[extractor.getTrackCount()];
            int bufferSize = MIN_BUFFER_SIZE;
            for (int i = 0; i < muxerTracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean video = mime != null && mime.startsWith("video/");
                boolean audio = mime != null && mime.startsWith("audio/");
                // Unselected tracks keep -1, but the extractor returns samples only from selected
                // tracks, so -1 is never written to.
                muxerTracks[i] = -1;
                if (video || (audio && withAudio)) {
                    extractor.selectTrack(i);
                    muxerTracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        // readSampleData needs a buffer at least as large as the biggest sample of
                        // any selected track.
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                    // Keeps the recording's orientation on the copy.
                    if (video && format.containsKey(MediaFormat.KEY_ROTATION)) {
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                }
            }

            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The first copied sample's time becomes 0 in the output: with a key frame at 2.0 s
            // and a start of 2.5 s, the 2.0 s sample is written at 0 and the 2.5 s one at 500,000
            // µs.
            long firstSampleUs = -1;
            // MediaMuxer requires all tracks and the orientation hint to be set before start.
            muxer.start();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long sampleUs = extractor.getSampleTime();
                // At the end of the stream readSampleData returns a negative size; a sample
                // exactly at endUs is still copied.
                if (size < 0 || sampleUs > endUs) {
                    break;
                }
                if (firstSampleUs < 0) {
                    firstSampleUs = sampleUs;
                }
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = Math.max(0, sampleUs - firstSampleUs);
                // Only the sync flag is carried over, becoming the muxer's key-frame flag.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            ConnectionException error = new ConnectionException("Could not copy " + in + " to " + out + ": " + e);
            // Attaching the cause keeps the original library exception behind the single checked
            // type callers see.
            error.initCause(e);
            throw error;
        } finally {
            extractor.release();
            // muxer is still null when the input could not be opened or the muxer could not be
            // created.
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
