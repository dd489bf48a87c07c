package com.brinoto.opengl.photofilters;

import android.graphics.Bitmap;

/**
 * Morning: warm light (white balance 5800 K), the photo's overlay over itself at 0.3 for glow,
 * saturation 1.1. The blend runs first, on the image itself (rescaled group).
 */
public class DailyMorningFilter extends GPUImageFilterGroup {

    public DailyMorningFilter(Bitmap photo) {
        super();
        enableRescale();
        addFilter(PresetFilters.overlaySelfBlend(photo, 0.3f));
        addFilter(PresetFilters.whiteBalance(5800f));
        addFilter(PresetFilters.saturation(1.1f));
    }
}
