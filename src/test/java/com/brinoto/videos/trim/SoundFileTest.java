/*
 * Checks SoundFile's decoding and WAV output, using Robolectric's extractor shadow and a
 * pass-through "audio/raw" decoder. SoundFile.create reads the track found at the source path,
 * then WriteWAVFile writes the requested millisecond range. The WAV test reads fixed offsets in
 * the standard 44-byte header and then compares every sample with the source ramp. The other test
 * expects null for a file with no audio track and for a decode that the progress listener cancels.
 * The empty file created at source gives the path that the shadowed extractor is keyed on.
 */
package com.brinoto.videos.trim;

import android.app.Application;
import android.media.MediaFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The audio trim's decoding and WAV writing under the host's media shadows: the extractor serves
 * 1 s of 8 kHz mono PCM (a ramp), and the decoder passes it through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File source;

    @Before
    public void setUp() throws Exception {
        source = folder.newFile("song.m4a");
        // The decoder copies each 2048-byte input buffer to its output unchanged, so the WAV holds
        // the extractor's bytes as they were.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() {
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
    }

    /** Trimming 250–750 ms gives a WAV of exactly those 4000 samples. */
    @Test
    public void trimsARangeToAWavFile() throws Exception {
        // 8000 16-bit samples at 8 kHz is 1 s, and 8000 × 2 = 16000 bytes; the ramp runs from
        // -4000 up to 3999.
        ByteBuffer pcm = ByteBuffer.allocate(16000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 8000; i++) {
            pcm.putShort((short) (i - 4000));
        }
        addTrack(MediaFormat.createAudioFormat("audio/raw", 8000, 1), pcm.array());

        // The listener always returns true, so decoding runs to the end.
        SoundFile sound = SoundFile.create(1000, source.getPath(), fraction -> true, 250, 750);
        assertNotNull(sound);
        File wav = folder.newFile("cut.wav");
        sound.WriteWAVFile(wav, 250, 750);

        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // 250–750 ms at 8 kHz is 4000 samples, and 4000 × 2 bytes = 8000 bytes of data after the
        // 44-byte header.
        assertEquals(44 + 8000, out.limit());
        // These are standard WAV header fields: the RIFF tag at 0, the channel count at 22, the
        // sample rate at 24 and the data size at 40.
        assertEquals(0x46464952, out.getInt(0));
        assertEquals(8000, out.getInt(24));
        assertEquals(1, out.getShort(22));
        assertEquals(8000, out.getInt(40));
        for (int i = 0; i < 4000; i++) {
            // 250 ms is sample 2000, and that sample's ramp value is 2000 - 4000 = -2000, so
            // output sample i must equal (2000 + i) - 4000.
            assertEquals(2000 + i - 4000, out.getShort(44 + 2 * i));
        }
    }

    /** A file without an audio track, or a cancel from the listener, gives no sound file. */
    @Test
    public void givesNothingWithoutAudioOrWhenCancelled() throws Exception {
        addTrack(MediaFormat.createVideoFormat("video/avc", 64, 64), new byte[100]);
        // The only track is video, so create finds no audio to decode.
        assertNull(SoundFile.create(1000, source.getPath(), fraction -> true, 0, 500));

        ShadowMediaExtractor.reset();
        addTrack(MediaFormat.createAudioFormat("audio/raw", 8000, 1), new byte[16000]);
        // 16000 zero bytes are 1 s of silence; the listener returns false once progress reaches
        // one half, and that cancel makes create return null.
        assertNull(SoundFile.create(1000, source.getPath(), fraction -> fraction < 0.5, 0, 1000));
    }

    private void addTrack(MediaFormat format, byte[] data) {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getPath()), format, data);
    }
}
