package com.brinoto.opengl.photofilters;

import android.graphics.Bitmap;

/**
 * Cold: cool light (white balance 4200 K), the photo's soft light over itself, saturation 0.9.
 * The blend runs first, on the image itself (rescaled group).
 */
public class DailyColdFilter extends GPUImageFilterGroup {

    public DailyColdFilter(Bitmap photo) {
        super();
        enableRescale();
        addFilter(PresetFilters.softLightSelfBlend(photo));
        addFilter(PresetFilters.whiteBalance(4200f));
        addFilter(PresetFilters.saturation(0.9f));
    }
}
