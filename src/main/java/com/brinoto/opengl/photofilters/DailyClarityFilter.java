package com.brinoto.opengl.photofilters;

import android.graphics.Bitmap;

import com.brinoto.opengl.WrappedFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Clarity: local contrast from the photo's overlay over itself at 0.25, then sharpening (0.5).
 * The blend runs first, on the image itself (rescaled group).
 */
public class DailyClarityFilter extends GPUImageFilterGroup {

    public DailyClarityFilter(Bitmap photo) {
        super();
        enableRescale();
        addFilter(PresetFilters.overlaySelfBlend(photo, 0.25f));
        addFilter(new WrappedFilter<>(new GPUImageSharpenFilter(0.5f)));
    }
}
