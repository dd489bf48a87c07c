/*
 * Drives the gallery page of the app's fragment activity under Robolectric. Each test opens the
 * page by its deeplink id and plays a picker, album grid or camera result back into it. It then
 * follows the crop screen, and in one case the editor, that open next. Photos cross between
 * activities through the application object, which holds the current and cropped bitmaps, so the
 * tests read those rather than intent extras. Glide and the crop work off the main thread, so the
 * tests poll with await, which idles the main looper, instead of idling once.
 */
package com.brinoto.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.brinoto.application.BrinoToApplication;
import com.brinoto.fragments.EditFragment;
import com.czp.motion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery page: a photo from the picker or the camera, cropped, opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class BrinotoFragmentActivityTest {

    /**
     * The Robolectric application the activities run in; permissions are granted on it, and test
     * photos are written to its cache dir.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Starts the fragment activity directly on the gallery page through the deeplink extra. It
     * then idles the main looper once, so work posted during setup has run before the test reads
     * any views.
     */
    private BrinotoFragmentActivity openGallery() {
        Intent page = new Intent(mApp, BrinotoFragmentActivity.class).putExtra("bundle_key_deeplink", R.id.GalleryPage);
        BrinotoFragmentActivity gallery = Robolectric.buildActivity(BrinotoFragmentActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /** Idles the main looper until next gives a value (Glide and the crop work on other threads). */
    private static <T> T await(Supplier<T> next) throws InterruptedException {
        T value = null;
        // Polls up to 200 times, 25 ms apart, which is about 5 s in all. If next never gives a
        // value, null is returned, and the caller's next use of it fails.
        for (int i = 0; i < 200 && value == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            value = next.get();
        }
        return value;
    }

    /**
     * Writes a red width-by-height PNG, making its parent folders first, so decoders see a real
     * image with the given aspect ratio.
     */
    private static File png(File file, int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pickedPhotoIsCroppedToTheChosenRatioAndOpensTheEditor() throws Exception {
        BrinotoFragmentActivity gallery = openGallery();
        View permissionPage = gallery.findViewById(com.brinoto.R.id.permissionPage);
        assertEquals(View.VISIBLE, permissionPage.getVisibility());
        // The permission is granted on the host before the callback runs, so any check the
        // callback makes against the host agrees with the granted result passed in.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, permissionPage.getVisibility());

        // The picker entry must start an ACTION_PICK for a result under request code 1001. That
        // intent is used later as the key for receiveResult.
        gallery.findViewById(R.id.llGallerySelector).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1001, pick.requestCode);
        // The page's own permission request (no component) stays listed before the crop's.
        shadowOf(gallery).clearNextStartedActivities();
        // 400x300 is 4:3, so a 16:9 crop has to cut the height, and the ratio asserted below can
        // only come from the crop and not from the source.
        File photo = png(new File(mApp.getCacheDir(), "photo.png"), 400, 300);
        // receiveResult matches the earlier pick intent, so the page's result handler gets the
        // photo's file Uri. The crop starts only after off-thread loading, hence the await.
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = await(() -> shadowOf(gallery).getNextStartedActivityForResult());
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1020, crop.requestCode);

        // The crop screen is built from the exact intent the gallery started, and made visible so
        // its views are laid out with real sizes before the overlay is drawn.
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().visible().get();
        ViewGroup frame = cropActivity.findViewById(com.brinoto.R.id.overlap_frame);
        View overlay = frame.getChildAt(0);
        // The crop box is made on the overlay's first draw, which the host leaves to the app.
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs main-thread work posted or delayed up to 300 ms after that draw, before the 16:9
        // ratio is chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((RadioButton) cropActivity.findViewById(com.brinoto.R.id.crop16r9)).setChecked(true);
        cropActivity.findViewById(com.brinoto.R.id.btnTick).performClick();
        // The cropped bitmap comes back through the application object rather than the result
        // intent, and it is made off the main thread, so it is polled for.
        Bitmap cropped = await(() -> BrinoToApplication.getInstance().getCroppedBitmap());
        // With 16:9 checked, width over height must land within 0.01 of 1.778, which leaves room
        // for rounding to whole pixels.
        assertEquals(16 / 9f, (float) cropped.getWidth() / cropped.getHeight(), 0.01f);
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        assertTrue(cropActivity.isFinishing());

        shadowOf(gallery).clearNextStartedActivities();
        // The crop result is sent back with null data, since the gallery takes the cropped bitmap
        // from the application object. The next activity the gallery starts must be the editor.
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BrinotoActivity.class.getName(), editor.getComponent().getClassName());
        // The comparison is by identity, so it passes only if the very bitmap the crop made became
        // the current one, with no copy in between.
        assertTrue(cropped == BrinoToApplication.getInstance().getCurrentBitmap());
        BrinotoActivity brinoto = Robolectric.buildActivity(BrinotoActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The editor holds its edit fragment in content_frame. After 400 ms of main-looper time, a
        // non-null base filter view shows the fragment got far enough to build that view.
        EditFragment edit = (EditFragment) brinoto.getSupportFragmentManager().findFragmentById(com.brinoto.R.id.content_frame);
        assertNotNull(edit.getBaseFilterView());
        assertTrue(!brinoto.isFinishing());
    }

    @Test
    public void photoFromTheAlbumGridGoesToTheCrop() throws Exception {
        // The image goes into the host's media store, and the permission is granted, before the
        // page opens. This way the grid's first load finds exactly this one item, as the count of
        // 1 asserts.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "album.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri item = mApp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // 90x30 has a ratio of 3, which the picked bitmap must keep after loading.
        Bitmap photo = Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = mApp.getContentResolver().openOutputStream(item)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BrinotoFragmentActivity gallery = openGallery();
        RecyclerView grid = gallery.findViewById(com.brinoto.R.id.recyclerView);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult crop = await(() -> shadowOf(gallery).getNextStartedActivityForResult());
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The current bitmap is read only after the crop start has been seen, and by then the tap
        // has set it.
        Bitmap picked = BrinoToApplication.getInstance().getCurrentBitmap();
        assertEquals(3f, (float) picked.getWidth() / picked.getHeight(), 0.01f);
    }

    /** Takes a shot of the given size with the camera entry and returns the photo the crop gets. */
    private Bitmap shoot(BrinotoFragmentActivity gallery, int width, int height) throws Exception {
        gallery.findViewById(R.id.llCameraSelector).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        // The camera entry must start ACTION_IMAGE_CAPTURE under request code 1002.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1002, capture.requestCode);
        // The camera app writes its shot where the output Uri (external-path root) points.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The path after "/external/" is the file's place under external storage. Writing the PNG
        // there stands in for the camera app, which the host does not run.
        png(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length())), width, height);

        // The camera result carries no data: the page must find the shot through the output Uri it
        // put in the capture intent.
        shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = await(() -> shadowOf(gallery).getNextStartedActivityForResult());
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        return BrinoToApplication.getInstance().getCurrentBitmap();
    }

    @Test
    public void eachCameraShotGoesToTheCrop() throws Exception {
        // On a phone the public Pictures folder lies in external storage, as the file provider's
        // external-path root expects.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        BrinotoFragmentActivity gallery = openGallery();
        // The first shot is 200x100, a ratio of 2, and the second is 100x200, a ratio of 0.5. A
        // second crop that reused the first photo would fail its ratio check.
        Bitmap first = shoot(gallery, 200, 100);
        assertEquals(2f, (float) first.getWidth() / first.getHeight(), 0.01f);
        // Shots are named by the time, to the second.
        Thread.sleep(1100);
        Bitmap second = shoot(gallery, 100, 200);
        assertEquals(0.5f, (float) second.getWidth() / second.getHeight(), 0.01f);
    }

    @Test
    public void cancelledPickerAndCropOpenNothing() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BrinotoFragmentActivity gallery = openGallery();
        gallery.findViewById(R.id.llGallerySelector).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        // After a cancelled pick, nothing may start, even once 200 ms of posted work has run.
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(gallery).getNextStartedActivityForResult());

        // The crop screen is opened straight from an intent with no extras, so its source is the
        // 300x200 bitmap set here on the application object.
        BrinoToApplication.getInstance().setCurrentBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        Intent cropIntent = new Intent(mApp, CropActivity.class);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        crop.findViewById(com.brinoto.R.id.btnCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        // Cancel sets no cropped bitmap, and finishes with RESULT_CANCELED.
        assertNull(BrinoToApplication.getInstance().getCroppedBitmap());
        shadowOf(gallery).clearNextStartedActivities();
        // The gallery's handler is called directly with the crop's request code and a cancel, and
        // it must not open the editor.
        gallery.onActivityResult(1020, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }
}
