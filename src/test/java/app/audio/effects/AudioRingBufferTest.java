package app.audio.effects;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The mixer's per-track store: positions are output frames from startPos to endPos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRingBufferTest {

    /** Stereo track at frames 1000..1004: a chunk read at 1002 mixes the frames from there, scaled and saturated. */
    @Test
    public void mixesTheTrackAtItsOutputFrames() {
        AudioRingBuffer track = new AudioRingBuffer(0, 2, 1000, 4);
        track.write(pcm(100, -100, 200, -200, 30000, -30000, 400, -400), 16);

        short[] out = {10, 10, 10, 10, 10, 10, 10, 10};
        // Frames 1002, 1003 exist; 1004 and 1005 are past the end and stay as they were.
        assertEquals(4, track.mixInto(out, 1002, 4, 1.0f));
        assertArrayEquals(new short[]{30010, -29990, 410, -390, 10, 10, 10, 10}, out);

        // Half volume, and sums are clamped to ±32767.
        assertEquals(4, track.mixInto(out, 1002, 2, 0.5f));
        assertArrayEquals(new short[]{32767, -32767, 610, -590, 10, 10, 10, 10}, out);
    }

    /** A chunk that starts before the track mixes the track's first frames at the right offset. */
    @Test
    public void chunkStraddlingTheStartMixesFromTheStartOn() {
        AudioRingBuffer track = new AudioRingBuffer(0, 1, 1000, 3);
        track.write(pcm(1, 2, 3), 6);

        short[] out = new short[5];
        assertEquals(3, track.mixInto(out, 998, 5, 1.0f));
        assertArrayEquals(new short[]{0, 0, 1, 2, 3}, out);
    }

    /** Chunks wholly before or after the track, or at zero volume, add nothing. */
    @Test
    public void mixesNothingOutsideTheTrackOrWhenSilent() {
        AudioRingBuffer track = new AudioRingBuffer(0, 1, 1000, 3);
        track.write(pcm(5, 5, 5), 6);
        short[] out = new short[4];
        assertEquals(0, track.mixInto(out, 990, 4, 1.0f));
        assertEquals(0, track.mixInto(out, 1004, 4, 1.0f));
        assertEquals(0, track.mixInto(out, 1000, 4, 0.0f));
        assertArrayEquals(new short[4], out);
    }

    /** Little-endian 16-bit PCM bytes of the given samples. */
    private static byte[] pcm(int... samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }
}
