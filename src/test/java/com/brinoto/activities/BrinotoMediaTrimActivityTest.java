/*
 * Tests the audio trim flow under Robolectric with a synthetic WAV body whose bytes are known, so
 * the trimmed file can be compared byte for byte. Setup registers that body with the host
 * extractor, adds a raw-audio decoder and an AAC encoder that copy input to output, and gives the
 * player a fixed duration. Each test then opens the trim screen with a chosen duration in the
 * metadata retriever, drags the range bar's thumbs with touch events and presses OK. One test
 * follows the whole path from pick to result; the other checks the 160 s cap and the empty-range
 * error.
 */
package com.brinoto.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brinoto.R;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.videos.trim.AudioTrimmerView;
import com.brinoto.videos.trim.RangeSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio trim: a picked file (result 1015) goes to the trim screen, whose range is cut off the
 * UI thread and handed back as result 1016 to the listener that asked for the file. The host's
 * media shadows serve the file's PCM, and its AAC encoder and muxer pass the samples through.
 */
@RunWith(RobolectricTestRunner.class)
public class BrinotoMediaTrimActivityTest {

    private File mSong;
    private byte[] mPcm;

    @Before
    public void setUp() throws Exception {
        // A 2 s 8 kHz mono WAV body: sample i is i.
        mSong = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.wav");
        mSong.getParentFile().mkdirs();
        // 16000 shorts at 2 bytes each fill the 32000 bytes: 2 s at 8000 samples per second on one
        // channel, little-endian as WAV PCM is.
        ByteBuffer pcm = ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 16000; i++) {
            pcm.putShort((short) i);
        }
        mPcm = pcm.array();
        Files.write(mSong.toPath(), mPcm);
        // The track is registered under the file's path, so the app must open that same path. The
        // format carries only MIME type, rate and channel count.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mSong.getPath()), MediaFormat.createAudioFormat("audio/raw", 8000, 1), mPcm);
        // Both codecs copy each buffer unchanged, so the output file holds the input PCM bytes and
        // the byte check below can work.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
        // The player reports 2000 ms for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        // The extractor and codec registries are static, so they are cleared after each test to
        // keep tracks and codecs from leaking into the next one.
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * The duration the trim screen reads comes from the retriever entry added here, keyed by the
     * file Uri. It can therefore differ from the real 2 s body, as it does in the 300 s test.
     */
    private BrinotoMediaTrimActivity openTrimmer(long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(mSong)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        Intent trim = new Intent(RuntimeEnvironment.getApplication(), BrinotoMediaTrimActivity.class)
                .putExtra("EXTRA_AUDIO_PATH", Uri.fromFile(mSong).toString());
        BrinotoMediaTrimActivity trimmer = Robolectric.buildActivity(BrinotoMediaTrimActivity.class, trim).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return trimmer;
    }

    /** Drags a thumb of the range bar from one value (0..100) to another. */
    private static void drag(RangeSeekBar bar, float from, float to) {
        // The drag assumes values 0..100 map linearly onto x from radius to width minus radius,
        // with a 10 dp radius. For example, on a 1000 px bar at density 1, value 25 sits at 10 +
        // 0.25 x 980 = 255.
        float radius = 10 * bar.getResources().getDisplayMetrics().density;
        float span = bar.getWidth() - 2 * radius;
        long t = SystemClock.uptimeMillis();
        // Down at the start value, then a move and an up at the target value, all at y 5 inside
        // the bar, so whichever thumb is under the down point is the one that moves.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, radius + from / 100 * span, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, radius + to / 100 * span, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, radius + to / 100 * span, 5, 0));
    }

    private static void clickOk(BrinotoMediaTrimActivity trimmer) {
        AudioTrimmerView view = trimmer.findViewById(R.id.timeLine);
        ((ViewGroup) view.getChildAt(2)).getChildAt(2).performClick();
        // Waits up to 200 rounds of 20 ms for the off-thread trim to either finish the screen or
        // show a dialog.
        for (int i = 0; i < 200 && !trimmer.isFinishing() && ShadowDialog.getLatestDialog() == null; i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Picking a song, then keeping 0.5–1.5 s of it, gives the listener a file of exactly those samples. */
    @Test
    public void pickedAudioIsTrimmedToTheChosenRange() throws Exception {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), BrinotoFragmentActivity.class)
                .putExtra("bundle_key_deeplink", com.czp.motion.R.id.AboutPage);
        BrinotoFragmentActivity host = Robolectric.buildActivity(BrinotoFragmentActivity.class, page).setup().get();
        final Uri[] selected = new Uri[1];
        host.dispatchPickAudioIntent(new Interfaces.OnImageSelectedListener() {
            @Override
            public void onAudioSelected(Uri audioUri, String trackName) {
                selected[0] = audioUri;
            }
        });
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mSong)));
        Intent trim = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(BrinotoMediaTrimActivity.class.getName(), trim.getComponent().getClassName());

        BrinotoMediaTrimActivity trimmer = openTrimmer(2000);
        RangeSeekBar bar = (RangeSeekBar) ((ViewGroup) trimmer.findViewById(R.id.timeLine)).getChildAt(1);
        // Moving the start thumb from 0 to 25 and the end thumb from 100 to 75 on the 2000 ms song
        // keeps 500 to 1500 ms.
        drag(bar, 0, 25);
        drag(bar, 100, 75);
        clickOk(trimmer);
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        // Hands the trim screen's result back to the host, which must pass the trimmed file on to
        // the listener given at pick time.
        shadowOf(host).receiveResult(trim, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());

        // One second is 8000 samples x 2 bytes = 16000 bytes, starting at 0.5 s x 16000 bytes/s =
        // byte 8000.
        byte[] expected = new byte[16000];
        System.arraycopy(mPcm, 8000, expected, 0, 16000);
        assertArrayEquals(expected, Files.readAllBytes(new File(selected[0].getPath()).toPath()));
    }

    /** A 300 s song can't be kept longer than the trim screen's 160 s: the end thumb stops there. */
    @Test
    public void rangeIsHeldToTheMaximumDuration() {
        BrinotoMediaTrimActivity trimmer = openTrimmer(300000);
        RangeSeekBar bar = (RangeSeekBar) ((ViewGroup) trimmer.findViewById(R.id.timeLine)).getChildAt(1);
        // 160 s of 300 s is 53.33 on the 0..100 scale, and the end thumb starts there.
        assertEquals(160f / 300 * 100, bar.getThumbValue(RangeSeekBar.THUMB_END), 1e-3f);
        // Dragging the end thumb from the cap toward 100 must leave it at the cap.
        drag(bar, 160f / 3, 100);
        assertEquals(160f / 300 * 100, bar.getThumbValue(RangeSeekBar.THUMB_END), 1e-3f);
        // The start thumb goes to 50, then the end thumb is dragged down to 50, which collapses
        // the range to nothing.
        drag(bar, 0, 50);
        drag(bar, 160f / 3, 50);
        assertEquals(bar.getThumbValue(RangeSeekBar.THUMB_START), bar.getThumbValue(RangeSeekBar.THUMB_END), 0f);
        // An empty range is an error: the screen says so and gives no result.
        clickOk(trimmer);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertNull(shadowOf(trimmer).getResultIntent());
    }
}
