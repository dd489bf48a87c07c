/*
 * Checks the editor's overlay (1), APNG (2), animated-sticker (3) and music (6) tools against
 * EditorScreen's local feed server. Picking a free item downloads it and adds a layer to the layer
 * group filter; the tests wait for that download and then draw a frame. Premium rows open
 * GoProWarningDialog, and the asset is never fetched. Other tests cover re-tapping for the next
 * blend preset, deleting from the edit strip, a failed download and the Pro mark after a resume.
 * The last test builds players for sticker files that can't be read.
 */
package com.brinoto.view;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.activities.BrinotoFragmentActivity;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.SDCardManager;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.view.apng.APngPlayer;

import app.animation.LottieFrameSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's overlay, APNG, animated-sticker and music tools: picking, shuffling, deleting, the premium lock. */
@RunWith(RobolectricTestRunner.class)
public class HorizOverlayViewTest {

    @Rule
    public final EditorScreen mScreen = new EditorScreen();

    @Test
    public void pickedOverlayIsDownloadedIntoItsCategoryAndBlendsAsItsConfigSays() throws Exception {
        mScreen.tapTool(1);
        // The expected landing path for category 41, item 4101, is computed before the tap so the
        // test can check where the download ends up.
        final File landed = new File(SDCardManager.getInstance().createOverlayFile("41", "4101", false).getPath());
        // The shadows report that path as a 64x64 video, which lets the layer's player open the
        // downloaded file.
        EditorScreen.hostReadsVideo(landed.getPath());
        RecyclerView overlays = mScreen.list(R.id.bottomToolbarSlider2);

        overlays.getChildAt(0).performClick();
        final List<GPUImageOverlayFilter.VideoLayer> layers = mScreen.editor.videoLayerGroupFilter.getOverlayLayer();
        // The download runs on a worker thread, so the test waits for the layer to appear.
        EditorScreen.waitFor(() -> layers.size() > 0);
        mScreen.drawFrame();

        // Matching the stub asset's length shows that the whole file was written to the expected
        // path.
        assertEquals(new File("stubs/feedserver/assets/overlay/light_1.mp4").length(), landed.length());
        assertEquals(1, layers.size());
        GPUImageOverlayFilter.VideoLayer layer = layers.get(0);
        assertEquals(landed.getPath(), layer.mVideoPath);
        assertEquals(4101, layer.overlayId);
        // Blend mode 1 and strength 0.8 are the first preset from the overlay's config.
        assertEquals(1, layer.blendMode, 0);
        assertEquals(0.8f, layer.mStrength, 0);
        assertTrue(mScreen.editor.videoLayerGroupFilter.isOverlayAdded());

        // The picked row again: the next blend preset of its config.
        mScreen.list(R.id.bottomToolbarSlider2).getChildAt(0).performClick();
        // The second tap moves to the next preset, 3 and 0.6, and the layer object is updated in
        // place.
        assertEquals(3, layer.blendMode, 0);
        assertEquals(0.6f, layer.mStrength, 0);
        // A single hit shows that the re-tap reused the file and did not download it again.
        assertEquals(1, mScreen.server.hits("/assets/overlay/light_1.mp4"));
    }

    @Test
    public void premiumOverlayStaysLockedAndItsUpsellOpensTheVipPage() throws Exception {
        mScreen.tapTool(1);
        RecyclerView overlays = mScreen.list(R.id.bottomToolbarSlider2);

        // Row 1 is a premium overlay.
        overlays.getChildAt(1).performClick();
        EditorScreen.idle(500);

        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell instanceof GoProWarningDialog);
        ((GoProWarningDialog) upsell).getButton(Dialog.BUTTON_POSITIVE).performClick();
        EditorScreen.idle(300);
        Intent started = shadowOf(mScreen.activity).getNextStartedActivity();
        assertEquals(BrinotoFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.id.ProPage, started.getIntExtra("bundle_key_deeplink", 0));

        assertFalse(upsell.isShowing());
        assertFalse(LoginManager.getInstance().isPremium());
        // The premium asset was never requested, and no overlay layer was added.
        assertEquals(0, mScreen.server.hits("/assets/overlay/light_2.mp4"));
        assertFalse(mScreen.editor.videoLayerGroupFilter.isOverlayAdded());
    }

    @Test
    public void overlayDeletedFromTheEditStripLeavesTheLayerGroup() throws Exception {
        mScreen.tapTool(1);
        final File landed = new File(SDCardManager.getInstance().createOverlayFile("41", "4101", false).getPath());
        EditorScreen.hostReadsVideo(landed.getPath());
        mScreen.list(R.id.bottomToolbarSlider2).getChildAt(0).performClick();
        EditorScreen.waitFor(() -> mScreen.editor.videoLayerGroupFilter.getOverlayLayer().size() > 0);
        mScreen.drawFrame();
        // Closing the picker with an overlay in place opens the overlay edit strip.
        mScreen.closePanel(R.id.bottomToolbarSlider2);
        View strip = mScreen.activity.findViewById(R.id.bottomToolbarSlider);

        // Row 0 in the edit strip selects the overlay just added; the delete button then removes
        // it.
        mScreen.list(R.id.bottomToolbarSlider).getChildAt(0).performClick();
        strip.findViewById(R.id.imgDeletePulse).performClick();
        EditorScreen.idle(300);

        assertFalse(mScreen.editor.videoLayerGroupFilter.isOverlayAdded());
        assertEquals(0, mScreen.editor.videoLayerGroupFilter.getOverlayLayer().size());
    }

    @Test
    public void pickedApngStickerIsDownloadedAndAddedAsALayer() throws Exception {
        mScreen.tapTool(2);
        // Category 51, item 5101.
        final File landed = new File(SDCardManager.getInstance().createApngFile("51", "5101", false).getPath());

        mScreen.list(R.id.bottomToolbarSlider2).getChildAt(0).performClick();
        EditorScreen.waitFor(() -> mScreen.editor.videoLayerGroupFilter.isPngSequnceAdded());
        mScreen.drawFrame();

        assertEquals(new File("stubs/feedserver/assets/apng/butterfly.png").length(), landed.length());
        List<GPUImageOverlayFilter.VideoLayer> layers = mScreen.editor.videoLayerGroupFilter.getApngLayer();
        assertEquals(1, layers.size());
        assertEquals(landed.getPath(), layers.get(0).mApngPath);
        // The layer's group index carries the category number, 51.
        assertEquals(51, layers.get(0).mSelectedGroupIndex);
        assertTrue(layers.get(0).mVideoPlayerInternal instanceof APngPlayer);
    }

    @Test
    public void pickedAnimatedStickerIsFetchedAndAddedAsALottieLayer() throws Exception {
        mScreen.tapTool(3);

        mScreen.list(R.id.bottomToolbarSlider2).getChildAt(0).performClick();
        EditorScreen.waitFor(() -> mScreen.editor.videoLayerGroupFilter.isLottieAdded());
        mScreen.drawFrame();

        List<GPUImageOverlayFilter.VideoLayer> layers = mScreen.editor.videoLayerGroupFilter.getLottieLayer();

        assertEquals(1, layers.size());
        // The cache file name is built from the sticker's source URL.
        assertTrue(layers.get(0).mVideoPath.endsWith("lottie_cache_http12700118081assetslottieheartjson.json"));
        assertEquals(61, layers.get(0).mSelectedGroupIndex);
        assertTrue(layers.get(0).mVideoPlayerInternal instanceof LottieFrameSource);
    }

    @Test
    public void pickedMusicIsDownloadedAndPlaysUnderTheAnimationAndPremiumMusicStaysLocked() throws Exception {
        mScreen.tapTool(6);
        // The host's retriever reads the downloaded track's length, as a phone's does: the track
        // is first stored under a temporary name stamped with the current second.
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
        for (int s = 0; s < 20; s++) {
            String tmp = SDCardManager.getInstance().getDestinationPath() + "Temp_LivePhoto_" + stamp.format(new Date(System.currentTimeMillis() + s * 1000L)) + "..mp3";
            ShadowMediaMetadataRetriever.addMetadata(tmp, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        }
        RecyclerView tracks = mScreen.list(R.id.bottomToolbarSlider);

        tracks.getChildAt(1).performClick();
        // Track row 1 is stored under id 3101 once its download completes.
        EditorScreen.waitFor(() -> SDCardManager.getInstance().getAudioFilePath("3101") != null);
        EditorScreen.idle(300);

        File stored = new File(SDCardManager.getInstance().getAudioFilePath("3101"));
        assertEquals(new File("stubs/feedserver/assets/audio/calm.mp3").length(), stored.length());
        // The mute button appears once music is set under the animation.
        assertEquals(View.VISIBLE, mScreen.activity.findViewById(R.id.btnMute).getVisibility());
        // alphaView marks the picked track.
        assertEquals(View.VISIBLE, tracks.getChildAt(1).findViewById(R.id.alphaView).getVisibility());

        // Row 3 is premium: it opens the upsell, and nothing is downloaded or stored under 3103.
        tracks.getChildAt(3).performClick();
        EditorScreen.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoProWarningDialog);
        assertEquals(0, mScreen.server.hits("/assets/audio/epic.mp3"));
        assertNull(SDCardManager.getInstance().getAudioFilePath("3103"));
    }

    @Test
    public void failedMusicDownloadClosesTheProgressAndSaysSo() throws Exception {
        mScreen.tapTool(6);
        RecyclerView tracks = mScreen.list(R.id.bottomToolbarSlider);
        // Stopping the server before the tap makes the download fail.
        mScreen.server.stop();

        tracks.getChildAt(2).performClick();
        EditorScreen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Apart from the final AlertDialog, every dialog shown along the way, such as the
        // progress, must be closed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown == ShadowDialog.getLatestDialog() || !shown.isShowing());
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void apngEditStripShowsNoProMarkToAVipUserAfterTheEditorResumes() throws Exception {
        EditorScreen.signInVip();
        mScreen.tapTool(2);
        mScreen.list(R.id.bottomToolbarSlider2).getChildAt(0).performClick();
        EditorScreen.waitFor(() -> mScreen.editor.videoLayerGroupFilter.isPngSequnceAdded());
        mScreen.drawFrame();
        // Closing the picker with a sticker in place opens the APNG edit strip.
        mScreen.closePanel(R.id.bottomToolbarSlider2);
        View strip = mScreen.activity.findViewById(R.id.bottomToolbarSlider);
        // A VIP user sees no Pro mark on the APNG edit strip.
        assertEquals(View.GONE, strip.findViewById(R.id.textAddPro).getVisibility());

        // A pause and resume must leave the mark hidden.
        mScreen.controller.pause().resume();
        EditorScreen.idle(300);
        assertEquals(View.GONE, strip.findViewById(R.id.textAddPro).getVisibility());
    }

    /** Sticker files that can't be read still give players: the APNG one keeps its path and has no frames, the Lottie one draws blank frames. */
    @Test
    public void stickersWhoseFilesAreMissingStillGivePlayers() {
        APngPlayer apng = new APngPlayer(RuntimeEnvironment.getApplication(), "assets://apng/missing.png", null);
        assertEquals("apng/missing.png", apng.getFileAbsolutePath());
        assertNull(apng.getFrameAtIndex(0));
        assertEquals(0, apng.getNumFrames());

        LottieFrameSource lottie = new LottieFrameSource(new File("missing.json").getAbsolutePath(), null);
        lottie.start();
        // A Lottie source for a missing file still returns a frame, which is blank, and its
        // duration is 0.
        assertNotNull(lottie.getFrameAtIndex(0));
        assertEquals(0f, lottie.getDuration(), 0f);
        lottie.release();
    }
}
