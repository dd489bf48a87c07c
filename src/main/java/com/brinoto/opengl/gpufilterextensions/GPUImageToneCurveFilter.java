package com.brinoto.opengl.gpufilterextensions;

import android.graphics.PointF;

import com.brinoto.opengl.WrappedFilter;

/**
 * The library's tone curve filter: spline curves through control points (0..1) for all channels
 * and for each channel.
 */
public class GPUImageToneCurveFilter
        extends WrappedFilter<jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter> {

    public GPUImageToneCurveFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter());
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        mWrapped.setRgbCompositeControlPoints(points);
    }

    public void setRedControlPoints(PointF[] points) {
        mWrapped.setRedControlPoints(points);
    }

    public void setBlueControlPoints(PointF[] points) {
        mWrapped.setBlueControlPoints(points);
    }
}
