package com.brinoto.opengl.gpufilterextensions;

import com.brinoto.opengl.WrappedFilter;

/**
 * The library's levels filter: per channel input black point, mid-tone (gamma) and white point,
 * output 0..1.
 */
public class GPUImageLevelsFilter
        extends WrappedFilter<jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter> {

    public GPUImageLevelsFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter());
    }

    /** Sets all three channels. */
    public void setMin(float min, float mid, float max) {
        mWrapped.setMin(min, mid, max);
    }

    public void setRedMin(float min, float mid, float max) {
        mWrapped.setRedMin(min, mid, max);
    }

    public void setGreenMin(float min, float mid, float max) {
        mWrapped.setGreenMin(min, mid, max);
    }
}
