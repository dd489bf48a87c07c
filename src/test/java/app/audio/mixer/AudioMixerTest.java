package app.audio.mixer;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.audio.media.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mixer under the host's media shadows: the extractor serves a file's PCM, the decoder and the
 * AAC encoder pass it through, and the muxer writes the samples as they come.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMixerTest {

    @After
    public void tearDown() {
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * A 2 s mono 22.05 kHz clip looped to 3 s: clips every second, remixed to stereo and resampled
     * by Sonic to 44.1 kHz; each 1 s overlap sums the fading-out clip and the next one fading in
     * from silence, so a level of 1000 stays 1000 across it.
     */
    @Test
    public void loopsAShortClipToTheDurationWithCrossfades() throws Exception {
        String path = "/media/loop.wav";
        byte[] pcm = new byte[22050 * 2 * 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(filled(22050 * 2, (short) 1000));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", 22050, 1), pcm);
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");

        final String[] output = new String[1];
        final Duration[] length = new Duration[1];
        final CountDownLatch done = new CountDownLatch(1);
        AudioMixer mixer = new AudioMixer(path, Duration.fromSeconds(3f));
        mixer.setListener(new AudioMixer.MixerListener() {
            @Override
            public void onFinished(AudioMixer audioMixer) {
                done.countDown();
            }

            @Override
            public void onProgress(AudioMixer audioMixer, float progress) {
            }

            @Override
            public void onError(AudioMixer audioMixer, String message) {
                done.countDown();
            }

            @Override
            public void onOutput(AudioMixer audioMixer, String outputPath, Duration duration) {
                output[0] = outputPath;
                length[0] = duration;
                done.countDown();
            }
        });
        mixer.start();
        assertTrue(done.await(60, TimeUnit.SECONDS));

        assertEquals(3000, length[0].toMillis());
        ByteBuffer mixed = ByteBuffer.wrap(Files.readAllBytes(Paths.get(output[0]))).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(3 * 44100 * 4, mixed.limit());
        assertEquals(1000, levelAt(mixed, 0.5f), 0);
        assertEquals(mixed.getShort(4 * 22050), mixed.getShort(4 * 22050 + 2));
        // Mid-crossfade the fading-out and the fading-in clip add up to the full level.
        assertEquals(1000, levelAt(mixed, 1.5f), 50);
        assertEquals(1000, levelAt(mixed, 2.5f), 50);
    }

    private static short[] filled(int count, short value) {
        short[] samples = new short[count];
        java.util.Arrays.fill(samples, value);
        return samples;
    }

    private static int levelAt(ByteBuffer stereo, float seconds) {
        return stereo.getShort(4 * Math.round(seconds * 44100));
    }
}
