package com.brinoto.opengl.photofilters;

import com.brinoto.opengl.WrappedFilter;
import com.brinoto.opengl.gpufilterextensions.CustomGPUImageContrastFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * Black and white: grayscale, then contrast, by mode:
 * <ul>
 * <li>NORMAL: grayscale, slight contrast (1.1);</li>
 * <li>DRAMA: grayscale, strong contrast (1.6);</li>
 * <li>NOIR: grayscale, contrast 1.4 and dark edges (vignette);</li>
 * <li>MARS: grayscale toned warm (sepia 0.7), contrast 1.2 — the "classic" print.</li>
 * </ul>
 */
public class BnwFilter extends GPUImageFilterGroup {

    public enum Mode {
        MARS,
        NOIR,
        NORMAL,
        DRAMA
    }

    public BnwFilter(Mode mode) {
        super();
        addFilter(new WrappedFilter<>(new GPUImageGrayscaleFilter()));
        CustomGPUImageContrastFilter contrast = new CustomGPUImageContrastFilter();
        switch (mode) {
            case DRAMA:
                contrast.setContrast(1.6f);
                addFilter(contrast);
                break;
            case NOIR:
                contrast.setContrast(1.4f);
                addFilter(contrast);
                addFilter(PresetFilters.vignette(0.25f, 0.7f));
                break;
            case MARS:
                addFilter(new WrappedFilter<>(new GPUImageSepiaToneFilter(0.7f)));
                contrast.setContrast(1.2f);
                addFilter(contrast);
                break;
            case NORMAL:
            default:
                contrast.setContrast(1.1f);
                addFilter(contrast);
                break;
        }
    }
}
