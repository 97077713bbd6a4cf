/*
 * Tests VideoTrimmer's GIF copy and its cut by time without real media. The GIF test registers two
 * tracks on Robolectric's MediaExtractor under the input's path and expects only the video bytes
 * in the output. The trim test swaps in TimedExtractor, whose sample times and key frames come
 * from a static flags table set before the call. Each of its samples writes its own index as one
 * byte, so the output bytes show which samples were kept and in what order.
 */
package com.daltaro;

import static org.junit.Assert.assertArrayEquals;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.daltaro.video.VideoTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * VideoTrimmer over Robolectric's MediaExtractor and MediaMuxer. These give a track's samples as
 * one block with no sample times and select one track at a time, so a trim that keeps the sound
 * can't run here; the GIF copy (video track alone) can, and the cut by time runs over TimedExtractor,
 * a video track with sample times.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerTest {
    @Test
    public void gifKeepsTheVideoSamplesOnly() throws Exception {
        File dir = Files.createTempDirectory("trim").toFile();
        File in = new File(dir, "in.mp4");
        // A one-byte file gives a real path to build the DataSource from; the tracks below are
        // registered under that source.
        Files.write(in.toPath(), new byte[] {1});
        byte[] video = new byte[3000];
        Arrays.fill(video, (byte) 7);
        DataSource source = DataSource.toDataSource(in.getAbsolutePath());
        // 3000 bytes of 7 for the video track and three 9s for the audio track, so the output
        // shows at once which track was written.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 180), video);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[] {9, 9, 9});
        File gif = new File(dir, "out.mp4");
        new VideoTrimmer().convertToGif(in, gif);
        // The muxer stand-in writes the samples it is given: the video's, not the audio's.
        assertArrayEquals(video, Files.readAllBytes(gif.toPath()));
    }

    @Test
    @Config(shadows = TimedExtractor.class)
    public void trimStartsAtTheKeyFrameBeforeTheStartAndStopsAtTheEnd() throws Exception {
        File dir = Files.createTempDirectory("trim").toFile();
        File out = new File(dir, "out.mp4");
        // Samples 0..6 every 0.5 s (0 s .. 3 s), key frames at 0 s and 1 s.
        TimedExtractor.flags = new int[] {MediaExtractor.SAMPLE_FLAG_SYNC, 0, MediaExtractor.SAMPLE_FLAG_SYNC, 0, 0, 0, 0};
        // Worked: the seek to 1.2 s lands on the key frame at 1 s (sample 2), samples 2, 3 and 4
        // (1 s, 1.5 s, 2 s) are at or before 2.1 s, and sample 5 at 2.5 s is past the end.
        new VideoTrimmer().trim(new File(dir, "in.mp4"), out, 1.2f, 2.1f);
        // The samples at 1 s, 1.5 s and 2 s, in order.
        assertArrayEquals(new byte[] {2, 3, 4}, Files.readAllBytes(out.toPath()));
    }

    /** One video track: sample i is the byte i at i * 0.5 s, with flags[i]. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor {
        /**
         * Static, so every instance reads the same table; each test that uses this class must set
         * it before trimming.
         */
        static int[] flags;
        /**
         * Until selectTrack is called, every read reports no sample.
         */
        private boolean selected;
        /**
         * Index of the current sample; its time is always sample × 0.5 s.
         */
        private int sample;

        @Implementation
        protected void setDataSource(String path) {}

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int track) {
            return MediaFormat.createVideoFormat("video/avc", 320, 180);
        }

        @Implementation
        protected void selectTrack(int track) {
            selected = true;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // SEEK_TO_PREVIOUS_SYNC: the last key frame at or before timeUs.
            for (int i = 0; i < flags.length && i * 500000L <= timeUs; i++) {
                if ((flags[i] & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                    sample = i;
                }
            }
        }

        private boolean atSample() {
            // Past the last sample, or before selection, every getter returns -1 and reads return
            // -1.
            return selected && sample < flags.length;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (!atSample()) {
                return -1;
            }
            // Writes at the absolute index offset and leaves the buffer's position where it was;
            // one byte per sample.
            buffer.put(offset, (byte) sample);
            return 1;
        }

        @Implementation
        protected long getSampleTime() {
            return atSample() ? sample * 500000L : -1;
        }

        @Implementation
        protected int getSampleFlags() {
            return atSample() ? flags[sample] : -1;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return atSample() ? 0 : -1;
        }

        @Implementation
        protected boolean advance() {
            // Moves past the last sample too, so the read after the final advance reports the end.
            return atSample() && ++sample < flags.length;
        }

        @Implementation
        protected void release() {}
    }
}
