package com.brinoto.opengl.gpufilterextensions;

import com.brinoto.opengl.WrappedFilter;

/**
 * The library's contrast filter: 1 unchanged, above 1 more contrast, 0 flat grey.
 */
public class CustomGPUImageContrastFilter
        extends WrappedFilter<jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter> {

    public CustomGPUImageContrastFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter());
    }

    public void setContrast(float contrast) {
        mWrapped.setContrast(contrast);
    }
}
