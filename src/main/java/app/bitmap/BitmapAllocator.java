package app.bitmap;

import android.graphics.Bitmap;

/**
 * Allocates the bitmaps the app draws into.
 */
public class BitmapAllocator {
    /** Returns a new mutable bitmap of the given size and config, all pixels transparent. */
    public static Bitmap create(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
