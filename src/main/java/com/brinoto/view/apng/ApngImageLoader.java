package com.brinoto.view.apng;

import android.content.Context;

import com.brinoto.view.apng.assist.PngImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The image loader of the APNG stickers, with the still-PNG loader
 * ({@link PngImageLoader}) beside it. {@link #init(Context)} must run before either loads.
 */
public class ApngImageLoader extends ImageLoader {

    private static volatile ApngImageLoader sInstance;

    protected ApngImageLoader() {
    }

    public static ApngImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (ApngImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ApngImageLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Initialises this loader and the PNG loader once; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (!isInited()) {
            init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        PngImageLoader.getInstance().init(context);
    }
}
