package com.brinoto.opengl;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.brinoto.application.GLApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the GL layer: decoding a sticker or thumbnail path, and applying a filter to a
 * bitmap off screen.
 */
public class GpuUtility {

    private static final String TAG = "GpuUtility";
    private static final String ASSETS_SCHEME = "assets://";
    private static GpuUtility sInstance;

    private GpuUtility() {
    }

    public static synchronized GpuUtility getInstance() {
        if (sInstance == null) {
            sInstance = new GpuUtility();
        }
        return sInstance;
    }

    /**
     * Decodes an image from {@code assets://<asset path>}, a {@code content://} or
     * {@code file://} URI, or a plain file path. Null when the path is empty or can't be decoded
     * (remote URLs are not fetched here).
     */
    public static Bitmap getBitmap(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            if (path.startsWith(ASSETS_SCHEME)) {
                try (InputStream in = GLApplication.getInstance().getAssets()
                        .open(path.substring(ASSETS_SCHEME.length()))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            Uri uri = Uri.parse(path);
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                try (InputStream in = GLApplication.getInstance().getContentResolver().openInputStream(uri)) {
                    return in == null ? null : BitmapFactory.decodeStream(in);
                }
            }
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return BitmapFactory.decodeFile(uri.getPath());
            }
            return BitmapFactory.decodeFile(path);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "can't decode " + path, e);
            return null;
        }
    }

    /**
     * Renders the bitmap through the filter into an off-screen surface of the bitmap's size and
     * returns the result; the filter is destroyed afterwards. Runs on the calling thread (one
     * render at a time). Where no off-screen EGL surface can be created (no GL driver), the
     * filter can't run and an unfiltered copy of the bitmap is returned.
     */
    public synchronized Bitmap getBitmapWithFilterApplied(GPUImageFilter filter, Bitmap bitmap) {
        if (filter == null) {
            filter = new GPUImageFilter();
        }
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setRotation(Rotation.NORMAL, false, false);
        renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        PixelBuffer buffer;
        try {
            buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        } catch (RuntimeException | LinkageError e) {
            // No EGL (a host without a GL driver): the filter can't run.
            Log.w(TAG, "no off-screen GL surface; returning the bitmap unfiltered", e);
            return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        try {
            buffer.setRenderer(renderer);
            renderer.setImageBitmap(bitmap, false);
            return buffer.getBitmap();
        } finally {
            filter.destroy();
            renderer.deleteImage();
            buffer.destroy();
        }
    }
}
