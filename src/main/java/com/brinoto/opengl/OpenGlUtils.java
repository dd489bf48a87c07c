package com.brinoto.opengl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GPUImage's GL helpers (texture and program loading), plus the orientation of an image file.
 */
public class OpenGlUtils extends jp.co.cyberagent.android.gpuimage.util.OpenGlUtils {

    private static final String TAG = "OpenGlUtils";

    /**
     * Clockwise rotation in degrees (0, 90, 180 or 270) that shows the image upright. A content
     * URI is looked up in the media store first; otherwise, and when the store has no answer, the
     * EXIF orientation of the file (a plain path or a file/content URI) is read. An unreadable
     * image gives 0.
     */
    public static int getImageOrientation(Context context, Uri uri) {
        if (uri == null) {
            return 0;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Integer stored = queryMediaStoreOrientation(context, uri);
            if (stored != null) {
                return stored;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return in == null ? 0 : new ExifInterface(in).getRotationDegrees();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "no orientation for " + uri, e);
                return 0;
            }
        }
        String path = uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? uri.getPath() : null;
        if (path == null) {
            return 0;
        }
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "no orientation for " + path, e);
            return 0;
        }
    }

    private static Integer queryMediaStoreOrientation(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return ((cursor.getInt(0) % 360) + 360) % 360;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "media store has no orientation for " + uri, e);
        }
        return null;
    }

    /**
     * A direct buffer (native order) holding the values, positioned at 0, for vertex attributes.
     */
    public static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
