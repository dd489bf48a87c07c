/*
 * Runs BrinoToWallpaperService's engine through the callbacks the system sends: create, surface
 * created, visible. It then sends the video request broadcast and idles the main looper so the
 * request is handled. The engine's private mPlayer is read by reflection, and the test checks the
 * ShadowMediaPlayer state, looping and volume, the response broadcast, and the path kept in the
 * "VideoWallpaper" preferences. ShadowMediaPlayer needs media info or an exception registered for
 * a data source before that source is set.
 */
package com.brinoto.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video live wallpaper, started as the system starts a chosen wallpaper: service, engine,
 * surface, visibility; a request broadcast names the video. The host's player plays any file.
 */
@RunWith(RobolectricTestRunner.class)
public class BrinoToWallpaperServiceTest {

    private static MediaPlayer playerOf(WallpaperService.Engine engine) throws Exception {
        // getDeclaredField finds only fields declared on the engine's own class, not on its
        // superclasses.
        Field field = engine.getClass().getDeclaredField("mPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(engine);
    }

    private static WallpaperService.Engine startEngine() {
        // buildService(...).create() runs the service's onCreate; onCreateEngine is then called
        // directly, as the system would.
        WallpaperService.Engine engine = Robolectric.buildService(BrinoToWallpaperService.class).create().get().onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** A requested video loops with its sound (volume on), is answered with success and kept for the next start. */
    @Test
    public void requestedVideoLoopsWithItsVolumeAndIsKept() throws Exception {
        // Every data source is given a 4000 ms duration with no preparation delay, so any path can
        // be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        Context app = RuntimeEnvironment.getApplication();
        WallpaperService.Engine engine = startEngine();
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent(BrinoToWallpaperService.ACTION_VIDEO_REQUEST).setPackage(app.getPackageName())
                .putExtra(BrinoToWallpaperService.EXTRA_FILE, "/sdcard/Movies/live.mp4")
                .putExtra(BrinoToWallpaperService.EXTRA_VOLUME, true)
                .putExtra(BrinoToWallpaperService.EXTRA_TOAST, true));
        // Idling runs queued main-thread work, including delivering the broadcast and anything the
        // handler posts.
        shadowOf(Looper.getMainLooper()).idle();

        MediaPlayer player = playerOf(engine);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        // With the volume extra set, the left channel is expected at full volume 1.
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        // The response is sent after the request, so it is the last broadcast recorded.
        Intent answer = sent.get(sent.size() - 1);
        assertEquals(BrinoToWallpaperService.RESP_SUCCESS, answer.getIntExtra(BrinoToWallpaperService.EXTRA_RESPONSE, 0));
        // Mode 0 is MODE_PRIVATE; the kept path is read from the same preferences file and key the
        // service is expected to use.
        assertEquals("/sdcard/Movies/live.mp4", app.getSharedPreferences("VideoWallpaper", 0).getString("path", null));

        // A new engine (the wallpaper set again, or after a reboot) plays the kept video on its own.
        WallpaperService.Engine next = startEngine();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh engine with no broadcast is expected to set the kept path as its source;
        // DataSource compares by path.
        assertEquals(DataSource.toDataSource("/sdcard/Movies/live.mp4"), shadowOf(playerOf(next)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playerOf(next)).getState());
    }

    /** A requested video that cannot be read is answered with an error and leaves no player. */
    @Test
    public void unreadableVideoIsAnsweredWithError() throws Exception {
        // Setting this path as a data source now throws FileNotFoundException, which simulates an
        // unreadable file.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Movies/gone.mp4"), new FileNotFoundException());
        Context app = RuntimeEnvironment.getApplication();
        WallpaperService.Engine engine = startEngine();
        app.sendBroadcast(new Intent(BrinoToWallpaperService.ACTION_VIDEO_REQUEST).setPackage(app.getPackageName())
                .putExtra(BrinoToWallpaperService.EXTRA_FILE, "/sdcard/Movies/gone.mp4")
                .putExtra(BrinoToWallpaperService.EXTRA_TOAST, true));
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals(BrinoToWallpaperService.ACTION_VIDEO_RESPONSE, answer.getAction());
        assertEquals(BrinoToWallpaperService.RESP_FAILED_ERROR, answer.getIntExtra(BrinoToWallpaperService.EXTRA_RESPONSE, 0));
        // After the failure the engine is expected to hold no player.
        assertNull(playerOf(engine));
    }
}
