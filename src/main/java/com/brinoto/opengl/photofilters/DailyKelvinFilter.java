package com.brinoto.opengl.photofilters;

/**
 * Colour temperature: WARM light (6500 K) or COOL light (3800 K), with saturation 1.1.
 */
public class DailyKelvinFilter extends GPUImageFilterGroup {

    public enum Mode {
        WARM,
        COOL
    }

    public DailyKelvinFilter(Mode mode) {
        super();
        addFilter(PresetFilters.whiteBalance(mode == Mode.COOL ? 3800f : 6500f));
        addFilter(PresetFilters.saturation(1.1f));
    }
}
