package com.brinoto.opengl;

import android.content.Context;

/**
 * GPUImage: applies a filter to a bitmap, on a GLSurfaceView or off screen
 * ({@code getBitmapWithFilterApplied()}). A null filter means no filter: the image is drawn
 * unchanged.
 */
public class GPUImage extends jp.co.cyberagent.android.gpuimage.GPUImage {

    public GPUImage(final Context context) {
        super(context);
    }

    /**
     * Sets the filter; null stands for the pass-through filter.
     */
    @Override
    public void setFilter(final jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter) {
        super.setFilter(filter != null ? filter : new GPUImageFilter());
    }
}
