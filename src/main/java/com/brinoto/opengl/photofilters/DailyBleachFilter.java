package com.brinoto.opengl.photofilters;

/**
 * Bleach bypass: colours washed out (saturation 0.4) with hard contrast (1.35).
 */
public class DailyBleachFilter extends GPUImageFilterGroup {

    public DailyBleachFilter() {
        super();
        addFilter(PresetFilters.saturation(0.4f));
        addFilter(PresetFilters.contrast(1.35f));
    }
}
