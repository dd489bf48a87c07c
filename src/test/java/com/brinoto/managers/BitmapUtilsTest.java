package com.brinoto.managers;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapUtilsTest {

    /** A bitmap over the pixel budget is scaled down into it with its aspect kept. */
    @Test
    public void scalesALargeBitmapIntoTheBudget() {
        Bitmap bitmap = Bitmap.createBitmap(4000, 2000, Bitmap.Config.ARGB_8888);
        Bitmap scaled = BitmapUtils.getScaledBitmap(bitmap, 2073600);
        assertTrue(scaled.getWidth() * scaled.getHeight() <= 2073600);
        assertEquals(2.0, (double) scaled.getWidth() / scaled.getHeight(), 0.01);
    }

    /** A bitmap within the budget is returned as it is, never enlarged. */
    @Test
    public void keepsABitmapThatFits() {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        assertSame(bitmap, BitmapUtils.getScaledBitmap(bitmap, 2073600));
    }

    /** The thumbnail is always a bitmap of its own, so recycling it leaves the source intact. */
    @Test
    public void thumbnailOfASmallBitmapIsACopy() {
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        Bitmap thumb = BitmapUtils.getThumbBitmap(bitmap);
        assertNotSame(bitmap, thumb);
        thumb.recycle();
        assertTrue(!bitmap.isRecycled());
    }

    /** The centre crop has exactly the asked size. */
    @Test
    public void centerCropHasTheAskedSize() {
        Bitmap crop = BitmapUtils.centerCrop(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), 120, 120);
        assertEquals(120, crop.getWidth());
        assertEquals(120, crop.getHeight());
    }
}
