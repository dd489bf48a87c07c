/*
 * Steps a FrameSource through a 2 s timeline at 30 fps, with one audio item placed at 1 to 1.375
 * s, and gathers every chunk its listener receives. The first loop checks that nothing arrives
 * before the item starts. The second checks that the whole PCM arrives in order, stamped with the
 * item's timeline start. tearDown clears the shadows' static registrations so they can't reach
 * other tests.
 */
package app.audio.graph;

import android.app.Application;
import android.media.MediaFormat;

import app.audio.media.time.Duration;
import app.audio.media.time.TimeRange;
import app.video.decoder.TextureDecoder;
import app.video.decoder.VideoDecoder;

import com.mediaframework.composition.items.AudioItem;
import com.mediaframework.composition.items.MediaItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The audio graph under the host's media shadows: the extractor serves a file's PCM, and the
 * decoder passes its input through (the shadow extractor gives every sample time 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameSourceTest {
    private static final String PATH = "/media/clip.wav";

    @After
    public void tearDown() {
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
    }

    /** An item placed at 1 s gets a track once the timeline reaches it; its PCM comes out whole, at its timeline start. */
    @Test
    public void decodesAnItemWhenTheTimelineReachesIt() {
        byte[] pcm = new byte[6000];
        for (int i = 0; i < pcm.length; i++) {
            // Multiplying by 7 gives a varying pattern, so a dropped, repeated or reordered chunk
            // fails the array comparison.
            pcm[i] = (byte) (i * 7);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(PATH), MediaFormat.createAudioFormat("audio/raw", 8000, 1), pcm);
        // Buffers of 1024 bytes split the 6000 bytes into several chunks, and the lambda copies
        // each input buffer to the output unchanged.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));

        AudioItem item = new AudioItem(PATH);
        // 0.375 s of 8 kHz mono 16-bit audio is 3000 frames, or 6000 bytes, which is exactly the
        // registered PCM.
        item.setTimeRange(TimeRange.of(Duration.fromSeconds(1f), Duration.fromSeconds(0.375f)));
        item.setSourceRange(TimeRange.of(Duration.zero(), Duration.fromSeconds(0.375f)));

        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final List<Long> chunkTimes = new ArrayList<>();
        final List<MediaItem> decodedItems = new ArrayList<>();
        final List<VideoDecoder> decoders = new ArrayList<>();
        FrameSource graph = new FrameSource(null);
        graph.setListener(new FrameSource.GraphListener() {
            @Override
            public void onVideoFrames(FrameSource source, Duration time, LinkedList<TextureDecoder> active, List<TextureDecoder> videoStreams) {
            }

            @Override
            public void onAudioData(FrameSource source, Duration time, VideoDecoder decoder, ByteBuffer buffer, long timelineMicros) {
                // Chunks are appended in arrival order so the result can be compared byte for
                // byte.
                received.write(buffer.array(), 0, buffer.remaining());
                chunkTimes.add(timelineMicros);
                decodedItems.add(decoder.getMediaItem());
                decoders.add(decoder);
            }
        });
        graph.addNode(new FrameSource.GraphNode());
        graph.addTrack(MediaItem.ItemType.AUDIO_ITEM, "a0");
        // Clearing the passed list after setItems means the later asserts hold only if the graph
        // took its own copy.
        List<MediaItem> items = new ArrayList<>(Arrays.<MediaItem>asList(item));
        graph.setItems(items);
        items.clear();
        graph.setDuration(Duration.fromSeconds(2f));

        Duration step = Duration.fromSeconds(1f / 30);
        Duration t = Duration.zero();
        // The last frame here is at about 0.967 s, before the item's 1 s start, so no audio may be
        // delivered yet.
        while (Duration.compare(t, Duration.fromSeconds(0.99f)) < 0) {
            graph.preloadFrame(t, true, false);
            t = Duration.add(t, step);
        }
        assertEquals(0, received.size());

        // Runs on to 2 s inclusive, well past the item's 1.375 s end, so the item is fully decoded
        // and finished.
        while (Duration.compare(t, graph.getDuration()) <= 0) {
            graph.preloadFrame(t, true, false);
            t = Duration.add(t, step);
        }
        assertArrayEquals(pcm, received.toByteArray());
        // The first chunk carries the item's timeline start in microseconds, not the shadow's
        // sample time 0.
        assertEquals(Long.valueOf(1000000L), chunkTimes.get(0));
        assertTrue(decodedItems.stream().allMatch(decoded -> decoded == item));
        // Once the item is over, its decoder is released.
        assertNull(decoders.get(0).getMediaItem());
        graph.stop();
    }
}
