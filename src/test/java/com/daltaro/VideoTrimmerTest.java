package com.daltaro;

import static org.junit.Assert.assertArrayEquals;

import android.media.MediaFormat;

import com.daltaro.video.VideoTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * VideoTrimmer over Robolectric's MediaExtractor and MediaMuxer. These give a track's samples as
 * one block with no sample times and select one track at a time, so neither the cut by time nor a
 * trim that keeps the sound can run here; the GIF copy (video track alone) can.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerTest {
    @Test
    public void gifKeepsTheVideoSamplesOnly() throws Exception {
        File dir = Files.createTempDirectory("trim").toFile();
        File in = new File(dir, "in.mp4");
        Files.write(in.toPath(), new byte[] {1});
        byte[] video = new byte[3000];
        Arrays.fill(video, (byte) 7);
        DataSource source = DataSource.toDataSource(in.getAbsolutePath());
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 180), video);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[] {9, 9, 9});
        File gif = new File(dir, "out.mp4");
        new VideoTrimmer().convertToGif(in, gif);
        // The muxer stand-in writes the samples it is given: the video's, not the audio's.
        assertArrayEquals(video, Files.readAllBytes(gif.toPath()));
    }
}
