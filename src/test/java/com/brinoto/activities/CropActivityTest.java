/*
 * Builds a 360x640 photo whose blue channel encodes each row's index divided by 3, and installs it
 * as the application's current bitmap. It then opens the crop screen, forces the overlay's first
 * draw and picks the 3:4 ratio. Finally it confirms the crop and compares the cropped bitmap's
 * first row and height with the on-screen box, scaled to photo rows. The cropped result arrives
 * later, so the test polls the application until it appears.
 */
package com.brinoto.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.brinoto.R;
import com.brinoto.application.BrinoToApplication;
import com.brinoto.managers.FixedRectangleShapeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crop screen over a portrait photo. */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    @Test
    public void portraitCropIsTheBoxShown() throws Exception {
        // Row y of the 360x640 photo is blue y / 3.
        int[] pixels = new int[360 * 640];
        for (int i = 0; i < pixels.length; i++) {
            // i / 360 is the pixel's row, and dividing by 3 keeps the value at or below 213, so it
            // fits in the blue byte; for example, row 300 gives blue 100. The top byte makes every
            // pixel opaque.
            pixels[i] = 0xFF000000 | (i / 360 / 3);
        }
        Bitmap photo = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        photo.setPixels(pixels, 0, 360, 0, 0, 360, 640);
        BrinoToApplication.getInstance().setCurrentBitmap(photo);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().visible().get();
        View overlay = ((ViewGroup) crop.findViewById(R.id.overlap_frame)).getChildAt(0);
        // The crop box is made on the overlay's first draw, which the host leaves to the app.
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        // Lets the work posted during the draw and setup run on the main looper before the ratio
        // changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((RadioButton) crop.findViewById(R.id.crop3r4)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The box is read from a private field by reflection and is in overlay view coordinates,
        // not photo pixels.
        RectF box = ReflectionHelpers.<FixedRectangleShapeManager>getField(overlay, "mFixedRectangleShapeManager").getCurrentRect();
        assertTrue(box.bottom <= overlay.getHeight());

        crop.findViewById(R.id.btnTick).performClick();
        Bitmap cropped = null;
        // Polls up to 200 times at 25 ms, about 5 seconds, and idles the main looper each time so
        // a posted result can be stored.
        for (int i = 0; i < 200 && cropped == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            cropped = BrinoToApplication.getInstance().getCroppedBitmap();
        }
        // Maps overlay pixels to photo rows, taking the photo's 640 rows as spanning the overlay's
        // height; for example, an overlay 1280 high gives a scale of 0.5.
        float scale = 640f / overlay.getHeight();
        // Blue times 3 recovers the source row to within 2, because of the integer division, hence
        // the tolerance of 4. For example, box.top 200 at scale 0.5 is row 100, blue 33, read back
        // as 99.
        assertEquals(box.top * scale, (cropped.getPixel(0, 0) & 0xFF) * 3, 4);
        assertEquals(box.height() * scale, cropped.getHeight(), 4);
    }
}
