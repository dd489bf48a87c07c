package com.brinoto.opengl.photofilters;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.WrappedFilter;
import com.brinoto.opengl.gpufilterextensions.CustomGPUImageContrastFilter;
import com.brinoto.opengl.gpufilterextensions.GPUImageWhiteBalanceFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Building blocks of the preset filters, from the library's filters.
 */
final class PresetFilters {

    private PresetFilters() {
    }

    /** Dark edges, from {@code start} to {@code end} (0..1 of the distance from the centre). */
    static GPUImageFilter vignette(float start, float end) {
        return new WrappedFilter<>(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
                new float[]{0f, 0f, 0f}, start, end));
    }

    static GPUImageFilter contrast(float contrast) {
        CustomGPUImageContrastFilter filter = new CustomGPUImageContrastFilter();
        filter.setContrast(contrast);
        return filter;
    }

    static GPUImageFilter saturation(float saturation) {
        GPUImageSaturationFilter filter = new GPUImageSaturationFilter();
        filter.setSaturation(saturation);
        return filter;
    }

    /** White balance in kelvin (5000 neutral). */
    static GPUImageFilter whiteBalance(float kelvin) {
        GPUImageWhiteBalanceFilter filter = new GPUImageWhiteBalanceFilter();
        filter.setTemperature(kelvin);
        return filter;
    }

    /**
     * Soft light of the photo over itself: richer mid-tones. Null when there is no photo.
     */
    static GPUImageFilter softLightSelfBlend(Bitmap photo) {
        if (photo == null) {
            return null;
        }
        GPUImageSoftLightBlendFilter blend = new GPUImageSoftLightBlendFilter();
        blend.setBitmap(photo);
        return new WrappedFilter<>(blend);
    }

    /**
     * Overlay of the photo over itself at an opacity: more local contrast. Null when there is no
     * photo.
     */
    static GPUImageFilter overlaySelfBlend(Bitmap photo, float opacity) {
        if (photo == null) {
            return null;
        }
        GPUImageCustomOverlayBlendFilter blend = new GPUImageCustomOverlayBlendFilter();
        blend.setBitmap(photo);
        blend.setOpacity(opacity);
        return blend;
    }
}
