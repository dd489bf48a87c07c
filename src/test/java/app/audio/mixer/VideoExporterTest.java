package app.audio.mixer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.audio.effects.LayerSettings;

import com.brinoto.R;
import com.brinoto.managers.RipplePointsManager;
import com.brinoto.models.MotionPoints;
import com.brinoto.models.Post;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.video.SaveVideoConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The editor's video export with music, from the settings exportVideo hands on. The host has no
 * EGL, so the frames can't be rendered and the export ends in onFailed; the music loop is real.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExporterTest {

    @After
    public void tearDown() {
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
    }

    /** 2 s × 2 repetitions: the chosen 1 s song is looped to 4 s of 44.1 kHz stereo; the render fails once, for want of EGL. */
    @Test
    public void loopsTheMusicToTheVideoLengthAndReportsTheRenderFailure() throws Exception {
        RuntimeEnvironment.getApplication().getCacheDir().mkdirs();
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.m4a");
        byte[] pcm = new byte[44100 * 4];
        Files.write(song.toPath(), pcm);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), MediaFormat.createAudioFormat("audio/raw", 44100, 2), pcm);
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        for (Uri uri : new Uri[]{Uri.fromFile(song), Uri.parse(song.getPath())}) {
            DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mp4");
        }
        // The bundled base clip, as a phone's extractor reads it, and an H.264 decoder and encoder.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                        Uri.parse("android.resource://com.czp.motion/" + R.raw.img_pant_one)),
                MediaFormat.createVideoFormat("video/avc", 160, 120), new byte[3000]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1000, 1000, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1000, 1000, (in, out) -> out.put(in)));

        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        Bitmap mask = photo.copy(Bitmap.Config.ARGB_8888, true);
        mask.eraseColor(Color.WHITE);
        MotionPoints arrow = new MotionPoints(new Point(40, 60), new Point(70, 60));
        arrow.setActualStartPoint(new Point(40, 60));
        arrow.setActualEndPoint(new Point(70, 60));
        Post.Metadata metadata = RipplePointsManager.getInstance().getMetadata(photo, new ArrayList<>(Collections.singletonList(arrow)), 60, 0, 1f);
        LayerSettings settings = new LayerSettings();
        settings.sourceUri = Uri.fromFile(song);
        settings.strength = 2;
        settings.startIndex = 60;
        settings.endIndex = 2;
        settings.startTime = 160;
        settings.endTime = 120;
        settings.ripple = RipplePointsManager.getInstance().getRippleInstanceFor(photo, mask, metadata, 160, 120, 1f);
        settings.filter = new GPUVideoLayerGroupFilter();

        final List<String> outcomes = Collections.synchronizedList(new ArrayList<>());
        VideoExporter exporter = new VideoExporter(RuntimeEnvironment.getApplication(), settings);
        exporter.setListener(new SaveVideoConfig.Listener() {
            @Override
            public void onCanceled() {
                outcomes.add("canceled");
            }

            @Override
            public void onCompleted(String path) {
                outcomes.add("completed");
            }

            @Override
            public void onFailed(Exception e) {
                outcomes.add("failed");
            }

            @Override
            public void onProgress(double progress) {
            }
        });
        exporter.export();

        File mixed = null;
        File mixerDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mixer");
        for (int i = 0; i < 600 && (mixed == null || mixed.length() < 4 * 44100 * 4 || outcomes.isEmpty()); i++) {
            Thread.sleep(50);
            File[] files = mixerDir.listFiles();
            mixed = files != null && files.length == 1 ? files[0] : null;
        }
        assertTrue(mixed != null);
        assertEquals(4 * 44100 * 4, mixed.length());
        Thread.sleep(200);
        assertEquals(Collections.singletonList("failed"), outcomes);
    }
}
