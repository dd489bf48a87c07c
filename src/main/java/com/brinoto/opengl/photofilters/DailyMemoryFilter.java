package com.brinoto.opengl.photofilters;

import android.graphics.Bitmap;

import com.brinoto.opengl.WrappedFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * Memory (nostalgia): the photo's soft light over itself, a light sepia tone, softer contrast
 * (0.9) and dark edges. The photo is the one being filtered (or its thumbnail), so the blend runs
 * first and on the image itself (rescaled group).
 */
public class DailyMemoryFilter extends GPUImageFilterGroup {

    public DailyMemoryFilter(Bitmap photo) {
        super();
        enableRescale();
        addFilter(PresetFilters.softLightSelfBlend(photo));
        addFilter(new WrappedFilter<>(new GPUImageSepiaToneFilter(0.3f)));
        addFilter(PresetFilters.contrast(0.9f));
        addFilter(PresetFilters.vignette(0.3f, 0.8f));
    }
}
