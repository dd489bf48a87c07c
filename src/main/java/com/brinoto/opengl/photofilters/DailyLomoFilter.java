package com.brinoto.opengl.photofilters;

/**
 * Lomo: strong contrast (1.3) and saturation (1.3), dark edges.
 */
public class DailyLomoFilter extends GPUImageFilterGroup {

    public DailyLomoFilter() {
        super();
        addFilter(PresetFilters.contrast(1.3f));
        addFilter(PresetFilters.saturation(1.3f));
        addFilter(PresetFilters.vignette(0.2f, 0.75f));
    }
}
