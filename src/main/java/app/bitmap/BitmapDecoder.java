package app.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images into bitmaps.
 */
public class BitmapDecoder {
    /** Decodes the drawable resource id; null when it is not a decodable image. */
    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }
}
