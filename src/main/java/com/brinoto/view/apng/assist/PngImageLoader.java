package com.brinoto.view.apng.assist;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The image loader for still PNGs, kept apart from UIL's shared instance. Decoding an APNG file
 * with it gives the file's default image, which the editor uses as a sticker's first frame and
 * size. {@link com.brinoto.view.apng.ApngImageLoader#init(Context)} initialises it.
 */
public class PngImageLoader extends ImageLoader {

    private static volatile PngImageLoader sInstance;

    protected PngImageLoader() {
    }

    public static PngImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (PngImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new PngImageLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Initialises the loader once with UIL's default configuration; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (!isInited()) {
            init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }
}
