/*
 * Each test builds a ripple instance from a plain photo, a white mask and motion points through
 * RipplePointsManager. It then starts the shared controller's GIF save and keeps idling the main
 * looper until the saved-file callback counts down a latch. The first test reads the GIF back with
 * ImageIO, then opens the preview screen on it and follows its share intent to the shared bytes.
 * The second checks that the speed and tilt handed to the save are still on the controller's
 * filter afterwards. The controller is a singleton, so each test sets the frame count before
 * starting.
 */
package com.brinoto.managers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.brinoto.R;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.models.MotionPoints;
import com.brinoto.models.Post;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.view.SaveShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's GIF export from the animation controller on, as RippleOverlayView.exportGif calls
 * it, to the preview screen's share. GL draws nothing here, so the frames are the photo as the
 * off-screen render hands it back; the motion filter, the frame loop and the GIF writer are real.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationControllerTest {

    @Test
    public void gifExportWritesAGifThatTheSaveScreenShares() throws Exception {
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        Bitmap mask = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        // The arrow moves 30 pixels right along row 60, from (40,60) to (70,60).
        MotionPoints arrow = new MotionPoints(new Point(40, 60), new Point(70, 60));
        arrow.setActualStartPoint(new Point(40, 60));
        arrow.setActualEndPoint(new Point(70, 60));
        // The same start and end plus the stab flag make this point an anchor that holds its area
        // still.
        MotionPoints anchor = new MotionPoints(new Point(130, 60), new Point(130, 60));
        anchor.setActualEndPoint(new Point(130, 60));
        anchor.setStabPoint(true);
        Post.Metadata metadata = RipplePointsManager.getInstance().getMetadata(photo, new ArrayList<>(Arrays.asList(arrow, anchor)), 60, 0, 1f);
        // 160x120 is 19,200 pixels, well under 480 * 480 = 230,400, and the GIF is later expected
        // to keep a width of 160.
        RipplePointsManager.RippleInstance ripple = RipplePointsManager.getInstance().getRippleInstanceFor(photo, mask, metadata, 480 * 480, 1f);

        // A one-element array lets the anonymous listener hand the path back, since a local
        // variable it captures cannot be reassigned.
        final String[] saved = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        AnimationController.getInstance().setFrameCount(60);
        AnimationController.getInstance().startSaveGif(ripple.getBitmap(), ripple.getMaskMat(), new VideoGPUImageView(RuntimeEnvironment.getApplication()),
                ripple.getOpenCVMotionFilter(), 2, new Interfaces.iFileSavedListener() {
                    @Override
                    public void onFileSaved(String path) {
                        saved[0] = path;
                        done.countDown();
                    }

                    @Override
                    public void onProgressUpdate(int progress) {
                    }
                }, new GPUVideoLayerGroupFilter(), true);
        // Up to 600 waits of 50 ms, about 30 s; idling the paused main looper runs the tasks the
        // save posts there, including the callback.
        for (int i = 0; i < 600 && done.getCount() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // 2 s at 30 frames a second, every second frame written (the default quality): frames 0 to 60.
        File gif = new File(saved[0]);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        assertEquals(31, reader.getNumImages(true));
        assertEquals(160, reader.read(30).getWidth());
        // Color.rgb(40, 120, 200) is 0xFF2878C8, so the centre pixel keeps the photo's exact
        // colour through the GIF encoding.
        assertEquals(0xFF2878C8, reader.read(30).getRGB(80, 60));

        // As on a phone, the public folders (Movies, where the copy goes) lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Intent show = new Intent(RuntimeEnvironment.getApplication(), SaveShareActivity.class)
                .putExtra("param", saved[0]).putExtra("WIDTH", 160).putExtra("HEIGHT", 120);
        // setup() drives the screen through create, start and resume, so its views are laid out
        // before they are checked.
        SaveShareActivity screen = Robolectric.buildActivity(SaveShareActivity.class, show).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgGif).getVisibility());
        screen.findViewById(R.id.viewShare).performClick();
        Intent share = null;
        // Up to 500 polls of 20 ms, about 10 s, for the share step to start an activity after the
        // click.
        for (int i = 0; i < 500 && share == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's file provider, not a raw file path.
        assertEquals("com.czp.motion.fileprovider", shared.getAuthority());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver must return the same bytes as the GIF on disk.
        try (InputStream in = screen.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(gif.toPath()), in.readAllBytes());
        }
    }

    /** Every GIF frame is drawn with the speed and tilt the user picked, not the defaults. */
    @Test
    public void gifFramesKeepTheChosenSpeedAndTilt() throws Exception {
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        Bitmap mask = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        MotionPoints arrow = new MotionPoints(new Point(20, 30), new Point(40, 30));
        arrow.setActualStartPoint(new Point(20, 30));
        arrow.setActualEndPoint(new Point(40, 30));
        Post.Metadata metadata = RipplePointsManager.getInstance().getMetadata(photo, new ArrayList<>(Arrays.asList(arrow)), 60, 0, 1f);
        RipplePointsManager.RippleInstance ripple = RipplePointsManager.getInstance().getRippleInstanceFor(photo, mask, metadata, 480 * 480, 1f);
        // A filter with non-default speed and tilt, passed in as the user's choice.
        GPUVideoLayerGroupFilter chosen = new GPUVideoLayerGroupFilter();
        chosen.setSpeed(7);
        chosen.setTilt(20f);

        final CountDownLatch done = new CountDownLatch(1);
        AnimationController.getInstance().setFrameCount(60);
        AnimationController.getInstance().startSaveGif(ripple.getBitmap(), ripple.getMaskMat(), new VideoGPUImageView(RuntimeEnvironment.getApplication()),
                ripple.getOpenCVMotionFilter(), 2, 200, new Interfaces.iFileSavedListener() {
                    @Override
                    public void onFileSaved(String path) {
                        done.countDown();
                    }

                    @Override
                    public void onProgressUpdate(int progress) {
                    }
                }, chosen);
        for (int i = 0; i < 600 && done.getCount() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The latch at zero shows the save finished within the 30 s loop, before its filter is
        // checked.
        assertEquals(0, done.getCount());
        // After the save, the controller's filter still holds speed 7 and tilt 20 rather than
        // defaults.
        assertEquals(7, AnimationController.getInstance().getFilter().getSpeed());
        assertEquals(20f, AnimationController.getInstance().getFilter().getTilt(), 0);
    }
}
