package com.brinoto.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.R;
import com.brinoto.activities.BrinotoActivity;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.fragments.EditFragment;
import com.mivonor.model.User;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor as the app opens it after a photo is cropped (BrinotoActivity with the ripple
 * screen), with the feed host's stand-in on loopback. Host parts: the device reports OpenGL ES
 * 2.0, frames are drawn on demand as the phone's GL thread would, and the host's media framework
 * is told what a downloaded video holds.
 */
public final class EditorScreen extends ExternalResource {

    public FeedServer server;
    public ActivityController<BrinotoActivity> controller;
    public BrinotoActivity activity;
    RippleOverlayView editor;

    @Override
    protected void before() throws Exception {
        server = new FeedServer().start(FeedServer.DEFAULT_PORT);
        // The phone's GPU: OpenGL ES 2.0, which GPUImage asks the device configuration for.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) BrinoToApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        BrinoToApplication.getInstance().setCurrentBitmap(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(BrinoToApplication.getInstance(), BrinotoActivity.class);
        intent.putExtras(EditFragment.getBundle(null, R.id.drawer_ripple));
        controller = Robolectric.buildActivity(BrinotoActivity.class, intent).setup();
        activity = controller.get();
        idle(300);
        editor = find(activity.getWindow().getDecorView(), RippleOverlayView.class);
    }

    /** Signs out and stops the feed stand-in. */
    @Override
    protected void after() {
        User.currentUser = null;
        server.stop();
    }

    /** A paid state set by the test: a signed-in user whose membership runs for another day. */
    public static void signInVip() {
        User vip = new User();
        vip.id = "7";
        vip.isVip = true;
        vip.vipEndTime = System.currentTimeMillis() + 86400000L;
        User.currentUser = vip;
    }

    /** Runs the main looper's tasks due in the next ms milliseconds. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets worker threads (downloads) and the main looper run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Taps the tool at this place in the editor's tool strip (1 overlays, 2 APNG, 3 stickers...). */
    public void tapTool(int tag) {
        ((ViewGroup) activity.findViewById(R.id.bottomToolbar)).findViewWithTag(tag).performClick();
        idle(300);
    }

    /** Closes the panel open in the given slider bar with its close button. */
    public void closePanel(int sliderId) {
        ((ViewGroup) activity.findViewById(sliderId).findViewById(R.id.dissmisableSlider)).getChildAt(0).performClick();
        idle(300);
    }

    /** The list of the panel open in the given slider bar. */
    public RecyclerView list(int sliderId) {
        RecyclerView list = find(activity.findViewById(sliderId), RecyclerView.class);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        return list;
    }

    /** Draws one frame, as the GL thread does after a render request. */
    public void drawFrame() {
        GLSurfaceView view = find(activity.getWindow().getDecorView(), GLSurfaceView.class);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        renderer.onDrawFrame(null);
        idle(300);
    }

    /** The host's media framework reads the file at path as a short 64x64 H.264 video. */
    public static void hostReadsVideo(String path) {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 64, 64), new byte[1024]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
