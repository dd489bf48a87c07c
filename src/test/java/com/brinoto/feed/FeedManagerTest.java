/*
 * Uses the EditorScreen rule, which supplies a running editor activity and a feed server that
 * counts hits per path, to test the feed layer. The tests cover catalogs fetched into preferences,
 * bitmap downloads cached in their type folder, a missing overlay that reports an error and stores
 * nothing, and an audio download that clears its temp file. Each asynchronous result is awaited
 * with EditorScreen.waitFor.
 */
package com.brinoto.feed;

import android.graphics.Bitmap;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.managers.DeviceResourceManager;
import com.brinoto.managers.SDCardManager;
import com.brinoto.view.EditorScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The feed layer behind the editor: catalogs from the feed host and asset downloads. */
@RunWith(RobolectricTestRunner.class)
public class FeedManagerTest {

    /**
     * Base of the asset URLs, aimed at the rule's feed server.
     */
    private static final String FEED = "http://127.0.0.1:18081";

    @Rule
    public final EditorScreen mScreen = new EditorScreen();

    @Test
    public void editorKeepsEachCatalogTheFeedHostServes() throws Exception {
        // Each row gives the catalog number in the API path, the preference key it is stored
        // under, and the raw resource whose contents the server serves for it.
        String[][] catalogs = {{"3", "PREFF_AUDIO", "audio_config"}, {"4", "PREFF_OVERLAY", "overlay_config"},
                {"5", "PREFF_APNG", "apng_config"}, {"6", "PREFF_ANIMATED_STICKERS", "animated_stickers_config"}};
        for (final String[] catalog : catalogs) {
            EditorScreen.waitFor(() -> DeviceResourceManager.getStringPreferences(mScreen.activity, catalog[1]) != null);
            // The stored preference must equal the served file with surrounding whitespace
            // trimmed.
            String served = new String(Files.readAllBytes(new File("src/main/res/raw/" + catalog[2] + ".json").toPath()), StandardCharsets.UTF_8);
            assertTrue(mScreen.server.hits("/api/livephoto_type_" + catalog[0] + ".json") > 0);
            assertEquals(served.trim(), DeviceResourceManager.getStringPreferences(mScreen.activity, catalog[1]));
        }
    }

    @Test
    public void bitmapLandsInItsTypeFolderAndIsThenReadFromThere() throws Exception {
        String url = FEED + "/assets/overlay/light.png";
        final List<Bitmap> loaded = new ArrayList<>();
        Interfaces.OnBitmapRetrieved listener = new Interfaces.OnBitmapRetrieved() {
            @Override
            public void onSuccessfulResponse(Bitmap bitmap) {
                loaded.add(bitmap);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        // The first call fetches from the server. The second must be served from the file it
        // saved, which the single hit counted below confirms.
        mScreen.activity.downloadBitmap(url, listener);
        EditorScreen.waitFor(() -> loaded.size() == 1);
        mScreen.activity.downloadBitmap(url, listener);
        EditorScreen.waitFor(() -> loaded.size() == 2);

        assertTrue(SDCardManager.getInstance().getFile(UrlTypes.TYPE.frame, url).exists());
        // The served image is 48 pixels wide, so the second load decoded the real image from disk.
        assertEquals(48, loaded.get(1).getWidth());
        assertEquals(1, mScreen.server.hits("/assets/overlay/light.png"));
    }

    @Test
    public void missingAssetIsReportedAndNothingIsStored() throws Exception {
        final List<VolleyError> errors = new ArrayList<>();
        // The requested file does not exist on the server, so only the error callback fires.
        FeedManager.getInstance().downloadOverlay(FEED + "/assets/overlay/gone.mp4", "4999", "49", new Interfaces.OnVideoDownloadListener() {
            @Override
            public void onVideoDownloaded(String path) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                errors.add(error);
            }
        }, null);
        EditorScreen.waitFor(() -> errors.size() == 1);

        assertNull(SDCardManager.getInstance().getOverlayFilePath("49", "4999"));
        // No file exists at the path the overlay would occupy.
        assertFalse(new File(SDCardManager.getInstance().createOverlayFile("49", "4999", false).getPath()).exists());
    }

    @Test
    public void audioWithoutADurationIsStoredAndItsTempFileRemoved() throws Exception {
        // Counts the entries in the download's temp folder beforehand so the test can show
        // afterwards that nothing is left behind.
        File temp = new File(SDCardManager.getInstance().getDestinationPath());
        int tempsBefore = temp.exists() ? temp.list().length : 0;
        final List<String> stored = new ArrayList<>();
        FeedManager.getInstance().downloadAudio(FEED + "/assets/audio/happy.mp3", "4998", new Interfaces.OnVideoDownloadListener() {
            @Override
            public void onVideoDownloaded(String path) {
                stored.add(path);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, null);
        EditorScreen.waitFor(() -> stored.size() == 1);

        // Equal lengths show the whole asset was copied to the stored path.
        assertEquals(new File("stubs/feedserver/assets/audio/happy.mp3").length(), new File(stored.get(0)).length());
        // The temp folder is back to its earlier count, so the temp file was removed.
        assertEquals(tempsBefore, temp.list().length);
    }
}
