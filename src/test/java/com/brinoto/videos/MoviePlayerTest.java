/*
 * Checks MoviePlayer's frame-stepped playback under Robolectric's media shadows. The test
 * registers a 64x48 H.264 track and a decoder that copies input to output, then counts shown
 * frames through the pacing callback's postRender. One incrementFrameCount made before execute and
 * two made after the decoder is ready must give exactly three frames. A pause confirms that no
 * extra frame follows, and a stop must reach the listener without showing more. Both shadows keep
 * static registries, which tearDown clears so tracks and decoders don't carry over into other
 * tests.
 */
package com.brinoto.videos;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Frame-stepped playback under the host's media shadows (the decoder passes samples through). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoviePlayerTest {
    private static final String PATH = "/media/overlay.mp4";

    @After
    public void tearDown() {
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
    }

    /** Once stepped, the player shows one frame per incrementFrameCount and no more; a stop ends it. */
    @Test
    public void showsOneFramePerStep() throws Exception {
        // The sample data is 64 KiB of zeros; only the format's 64x48 size is read back, through
        // getVideoWidth and getVideoHeight.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(PATH), MediaFormat.createVideoFormat("video/avc", 64, 48), new byte[64 * 1024]);
        // Input and output buffers are 1024 bytes each, and the lambda copies every input buffer
        // straight to the output, so each sample becomes a frame.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        final AtomicInteger shown = new AtomicInteger();
        // Each postRender call counts as one shown frame.
        SpeedControlCallback pacing = new SpeedControlCallback() {
            @Override
            public void postRender() {
                shown.incrementAndGet();
            }
        };
        SurfaceTexture texture = new SurfaceTexture(false);
        Surface surface = new Surface(texture);
        MoviePlayer player = new MoviePlayer(new File(PATH), PATH, surface, pacing);
        assertEquals(64, player.getVideoWidth());
        assertEquals(48, player.getVideoHeight());

        final CountDownLatch stopped = new CountDownLatch(1);
        MoviePlayer.PlayTask task = new MoviePlayer.PlayTask(player, stopped::countDown);
        // A step requested before execute is kept, which is why three incrementFrameCount calls in
        // all give the expected count of 3.
        task.incrementFrameCount();
        task.execute();
        // A single 10-second deadline covers both polling loops below.
        long deadline = System.currentTimeMillis() + 10000;
        while (!task.isDecoderReady() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertTrue(task.isDecoderReady());
        task.incrementFrameCount();
        task.incrementFrameCount();
        while (shown.get() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // The extra wait gives a fourth frame time to appear, so the next assert proves the player
        // stops at the steps it was given.
        Thread.sleep(200);
        assertEquals(3, shown.get());

        task.requestStop();
        // The latch counts down only when PlayTask calls the listener it was built with, so this
        // shows the stop reached it within 5 s.
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertEquals(3, shown.get());
        surface.release();
        texture.release();
    }
}
