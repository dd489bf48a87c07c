package com.brinoto.opengl.photofilters;

import com.brinoto.opengl.WrappedFilter;

/**
 * The library's saturation filter: 0 is grey, 1 unchanged, 2 twice as saturated.
 */
public class GPUImageSaturationFilter
        extends WrappedFilter<jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter> {

    public GPUImageSaturationFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter());
    }

    public void setSaturation(float saturation) {
        mWrapped.setSaturation(saturation);
    }
}
