/*
 * Stand-in for GlideBitmapPool (com.amitshekhar.android:glide-bitmap-pool, package
 * com.glidebitmappool; not served by the registry). Like the original, it is a static front for
 * Glide's LRU bitmap pool, which keeps recycled bitmaps keyed by byte size and config and hands
 * them back cleared; here it uses the pool class of the served Glide itself.
 */
package com.glidebitmappool;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

/**
 * Process-wide pool of reusable bitmaps.
 */
public class GlideBitmapPool {

    /** Size used when nothing called initialize first: 6 MB, as in the original. */
    private static final int DEFAULT_MAX_SIZE = 6 * 1024 * 1024;

    private static LruBitmapPool sPool;

    private GlideBitmapPool() {
    }

    private static synchronized LruBitmapPool pool() {
        if (sPool == null) {
            sPool = new LruBitmapPool(DEFAULT_MAX_SIZE);
        }
        return sPool;
    }

    /** Replaces the pool by an empty one holding at most maxSize bytes. */
    public static synchronized void initialize(int maxSize) {
        if (sPool != null) {
            sPool.clearMemory();
        }
        sPool = new LruBitmapPool(maxSize);
    }

    /**
     * Gives a bitmap back for reuse. Immutable, recycled or too large bitmaps are not kept (the
     * pool recycles them), so the caller must not use the bitmap afterwards.
     */
    public static void putBitmap(Bitmap bitmap) {
        pool().put(bitmap);
    }

    /**
     * Returns a bitmap of this size and config with transparent pixels: a pooled one when one
     * fits, else a new one.
     */
    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        return pool().get(width, height, config);
    }
}
