package com.brinoto.fragments;

import android.Manifest;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.activities.BrinotoActivity;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.managers.SDCardManager;
import com.brinoto.view.SaveShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's video export, from the share button's export dialog (video, 8 s, once) to the
 * save/share screen. The host's muxer writes the encoded samples as they come: one blank frame
 * of the host's H.264 encoder is 512 bytes, one second of the mixed music 44100 stereo 16-bit
 * samples.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExportTest {

    private static final int FRAME_BYTES = 512;

    private EditorDriver mEditor;

    @Before
    public void drawAnArrow() throws Exception {
        // The bundled base clip as a phone's extractor reads it: 60 frames in 2 s.
        MediaFormat clip = MediaFormat.createVideoFormat("video/avc", 128, 128);
        clip.setLong(MediaFormat.KEY_DURATION, 2_000_000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.czp.motion/" + R.raw.img_pant_one)), clip, new byte[60 * FRAME_BYTES]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BrinoToApplication.getInstance().setCurrentBitmap(EditorDriver.photo());
        mEditor = EditorDriver.open(new Intent(RuntimeEnvironment.getApplication(), BrinotoActivity.class)
                .putExtras(EditFragment.getBundle(null, R.id.drawer_ripple)));
        mEditor.pickTool(0, 0);
        mEditor.drag(60, 60, 120, 60);
    }

    /** Share, then the dialog's export; returns the file the save/share screen is opened with. */
    private File export() throws Exception {
        mEditor.activity.findViewById(com.czp.motion.R.id.llShare).performClick();
        EditorDriver.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExport).performClick();
        // The decoders' frames reach the export's surface textures through the main looper.
        EditorDriver.idleUntil(() -> shadowOf(mEditor.activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(mEditor.activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SaveShareActivity.class.getName(), started.getComponent().getClassName());
        return new File(started.getStringExtra("param"));
    }

    @Test
    public void videoWithoutMusicIsRenderedAtThirtyFramesASecond() throws Exception {
        assertEquals(8 * 30 * FRAME_BYTES, export().length());
    }

    @Test
    public void videoWithAChosenSongGetsItLoopedToItsLength() throws Exception {
        // A song stored by an earlier download: 1 s of 44.1 kHz stereo, as the host's framework reads it.
        File song = SDCardManager.getInstance().createAudioFile("3101");
        byte[] pcm = new byte[44100 * 4];
        Files.write(song.toPath(), pcm);
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, pcm);
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song.getPath()));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mp4");
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));

        mEditor.activity.getBottomToolbar().findViewWithTag(6).performClick();
        EditorDriver.idle(300);
        RecyclerView songs = (RecyclerView) EditorDriver.find(mEditor.activity.getBottomToolbarSlider(), "RecyclerView");
        songs.measure(0, 0);
        songs.layout(0, 0, 2000, 200);
        songs.getChildAt(1).performClick();
        EditorDriver.idleUntil(() -> mEditor.activity.findViewById(R.id.btnMute).getVisibility() == View.VISIBLE);

        assertEquals(8 * 30 * FRAME_BYTES, export().length());
        File[] mixed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mixer").listFiles();
        assertEquals(1, mixed.length);
        assertEquals(8 * 44100 * 4, mixed[0].length());
    }
}
