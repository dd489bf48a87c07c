package com.brinoto.managers;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * Bitmap scaling helpers.
 */
public class BitmapUtils {
    /**
     * Pixel budget of the thumbnail that filter previews are rendered from.
     */
    private static final int THUMB_MAX_PIXELS = 256 * 256;

    /**
     * Returns bitmap scaled down, aspect kept, so that width * height is at most maxPixels; the
     * same bitmap when it already fits. Never enlarges.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int maxPixels) {
        double scale = Math.sqrt((double) bitmap.getWidth() * bitmap.getHeight() / maxPixels);
        if (scale <= 1.0) {
            return bitmap;
        }
        int width = Math.max(1, (int) (bitmap.getWidth() / scale));
        int height = Math.max(1, (int) (bitmap.getHeight() / scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Returns a width x height crop of the centre of bitmap, scaled so that it covers the whole
     * crop. Throws when the bitmap or the size is invalid.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("crop size " + width + "x" + height);
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /**
     * Returns a new small copy of bitmap (at most 256*256 pixels), which the caller may recycle on
     * its own without touching bitmap.
     */
    public static Bitmap getThumbBitmap(Bitmap bitmap) {
        Bitmap scaled = getScaledBitmap(bitmap, THUMB_MAX_PIXELS);
        if (scaled == bitmap) {
            return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return scaled;
    }
}
