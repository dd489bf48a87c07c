package com.brinoto.opengl.photofilters;

import android.graphics.Bitmap;

/**
 * Postcard: vivid colours: the photo's overlay over itself at 0.5, saturation 1.25, light
 * vignette. The blend runs first, on the image itself (rescaled group).
 */
public class DailyPostcardFilter extends GPUImageFilterGroup {

    public DailyPostcardFilter(Bitmap photo) {
        super();
        enableRescale();
        addFilter(PresetFilters.overlaySelfBlend(photo, 0.5f));
        addFilter(PresetFilters.saturation(1.25f));
        addFilter(PresetFilters.vignette(0.4f, 0.9f));
    }
}
