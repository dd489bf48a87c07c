package app.audio.mixer;

import android.app.Application;

import app.audio.graph.FrameSource;
import app.audio.media.MediaPaths;
import app.audio.media.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Audio-only encoding under the host's codec shadow, whose AAC encoder passes PCM through, and
 * muxer shadow, which writes the sample data as it comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoEncoderTest {

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    /** The encoder asks for every sample of the duration once, in order, encodes all of it and completes. */
    @Test
    public void encodesTheWholeDurationInOrder() throws Exception {
        final List<int[]> requests = new ArrayList<>();
        final AtomicInteger completed = new AtomicInteger();
        File output = encodeHalfASecond(2, requests, completed);

        assertEquals(1, completed.get());
        int next = 0;
        for (int[] request : requests) {
            assertEquals(next, request[0]);
            next += request[1];
        }
        // 0.5 s at 44.1 kHz, stereo 16-bit: 22050 frames of 4 bytes, all of them in the output.
        assertEquals(22050, next);
        assertEquals(22050 * 4, output.length());
    }

    /** Mono input is queued as one short a frame: 0.5 s of 44.1 kHz mono 16-bit is 44100 bytes. */
    @Test
    public void encodesMonoAtTwoBytesAFrame() throws Exception {
        File output = encodeHalfASecond(1, new ArrayList<>(), new AtomicInteger());

        assertEquals(22050 * 2, output.length());
    }

    /**
     * Encodes 0.5 s of 44.1 kHz 16-bit audio with the given channel count, recording each sample
     * request and each completion, and returns the output file once the encoder has ended.
     */
    private File encodeHalfASecond(int channelCount, final List<int[]> requests, final AtomicInteger completed) throws Exception {
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        Application app = RuntimeEnvironment.getApplication();
        VideoEncoder.EncodeConfig config = new VideoEncoder.EncodeConfig();
        config.hasAudio = true;
        config.frameRate = 30;
        config.audioMime = "audio/mp4a-latm";
        config.channelCount = channelCount;
        config.sampleRate = 44100;
        config.audioBitrate = 128000;

        final CountDownLatch done = new CountDownLatch(1);
        VideoEncoder.EncoderListener listener = new VideoEncoder.EncoderListener() {
            @Override
            public void onAudioSamples(VideoEncoder encoder, short[] samples, int start, int count) {
                requests.add(new int[]{start, count});
            }

            @Override
            public void onAudioProgress(VideoEncoder encoder, float progress) {
            }

            @Override
            public void onVideoProgress(VideoEncoder encoder, float progress) {
            }

            @Override
            public void onCompleted(VideoEncoder encoder) {
                completed.incrementAndGet();
                done.countDown();
            }

            @Override
            public void onCanceled(VideoEncoder encoder) {
                done.countDown();
            }
        };
        String output = MediaPaths.getOutputPath(app);
        VideoEncoder encoder = new VideoEncoder(app, listener, config, output);
        FrameSource source = new FrameSource(app);
        source.addNode(new FrameSource.GraphNode());
        source.setDuration(Duration.fromSeconds(0.5f));
        encoder.setFrameSource(source);

        assertTrue(encoder.prepare());
        encoder.start3();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return new File(output);
    }
}
