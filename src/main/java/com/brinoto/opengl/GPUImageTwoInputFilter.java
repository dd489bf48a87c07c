package com.brinoto.opengl;

import android.graphics.Bitmap;

/**
 * A filter with a second input, a bitmap sampled as {@code inputImageTexture2}: the library's
 * two-input filter, usable where the app takes its own {@link GPUImageFilter}. Its program and
 * the uniforms set on it are those of the library filter.
 */
public class GPUImageTwoInputFilter
        extends WrappedFilter<jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter> {

    public GPUImageTwoInputFilter(String fragmentShader) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter(fragmentShader));
    }

    /**
     * Sets the second input. The bitmap must stay valid until it has been uploaded at the next draw.
     */
    public void setBitmap(final Bitmap bitmap) {
        mWrapped.setBitmap(bitmap);
    }

    /**
     * The library filter's program, where this filter's uniforms live.
     */
    @Override
    public int getProgram() {
        return mWrapped.getProgram();
    }
}
