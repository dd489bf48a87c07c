/*
 * Supplies filter thumbnails, cached by filter type name in an LruCache. init must run before
 * getThumb, which reads the cache without a null check. A hit is delivered at once on the caller's
 * thread; a miss starts a new thread that asks the listener to draw the bitmap, then posts to the
 * main thread to cache and deliver it.
 */
package com.brinoto.managers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.LruCache;

import com.brinoto.features.BaseFilter;
import com.brinoto.models.Filters;
import com.brinoto.util.Utils;

public class ThumbCreater {
    private LruCache<String, Bitmap> mLruCache;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void deleteCache() {
        if (mLruCache != null) {
            mLruCache.evictAll();
        }
    }

    public void getThumb(Filters.Filter filter, OnThumbGeneratedListener listener) {
        if (mLruCache.get(filter.getType().name()) != null) {
            listener.onThumbGenerated(filter.getType(), mLruCache.get(filter.getType().name()));
        } else {
            // Each miss starts its own thread, so two requests for one type before the first
            // finishes both generate a bitmap.
            Thread thread = new Thread(new ThumbGeneratorRunnable(filter.getType(), listener));
            thread.start();
        }
    }

    public void init() {
        mLruCache = Utils.getLruCache(100);
    }

    public interface OnThumbGeneratedListener {
        void onThumbGenerated(BaseFilter.FilterType filterType, Bitmap thumb);

        Bitmap onThumbGenerationInBackground();
    }

    private class ThumbGeneratorRunnable implements Runnable {
        private BaseFilter.FilterType filterType;
        private OnThumbGeneratedListener listener;

        private ThumbGeneratorRunnable(BaseFilter.FilterType filterType, OnThumbGeneratedListener listener) {
            this.filterType = filterType;
            this.listener = listener;
        }

        @Override
        public void run() {
            final Bitmap bitmap = listener.onThumbGenerationInBackground();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null result is dropped, so the listener never hears back for that request.
                    if (bitmap != null && mLruCache != null) {
                        mLruCache.put(filterType.name(), bitmap);
                        listener.onThumbGenerated(filterType, bitmap);
                    }
                }
            });
        }
    }
}
