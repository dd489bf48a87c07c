package com.brinoto.opengl.gpufilterextensions;

import com.brinoto.opengl.WrappedFilter;

/**
 * The library's white balance filter: temperature in kelvin, 5000 unchanged, higher warmer.
 */
public class GPUImageWhiteBalanceFilter
        extends WrappedFilter<jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter> {

    public GPUImageWhiteBalanceFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter());
    }

    public void setTemperature(float temperature) {
        mWrapped.setTemperature(temperature);
    }
}
