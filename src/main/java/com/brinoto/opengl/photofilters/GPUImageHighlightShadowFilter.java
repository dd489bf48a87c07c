/*
 * Exposes the library's highlight/shadow filter through the wrapper type, passing the highlights
 * value straight to the wrapped instance.
 */
package com.brinoto.opengl.photofilters;

import com.brinoto.opengl.WrappedFilter;

/**
 * The library's highlight/shadow filter: highlights 1 (unchanged) down to 0 (darkened).
 */
public class GPUImageHighlightShadowFilter
        extends WrappedFilter<jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter> {

    public GPUImageHighlightShadowFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter());
    }

    public void setHighlights(float highlights) {
        // No range check here; the value reaches the wrapped filter as given.
        mWrapped.setHighlights(highlights);
    }
}
