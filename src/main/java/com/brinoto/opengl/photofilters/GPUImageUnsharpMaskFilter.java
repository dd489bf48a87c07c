/*
 * Sharpens by running the image through the Gaussian blur group and then a two-input filter, whose
 * second input is the bitmap given to setSharpBitmap and whose "intensity" uniform carries the
 * sharpness factor. The factor is stored until onInit finds the uniform, and is then pushed on
 * every change.
 */
package com.brinoto.opengl.photofilters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.brinoto.ImagixAiStrings;
import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.GPUImageTwoInputFilter;

public class GPUImageUnsharpMaskFilter extends GPUImageFilterGroup {


    private int mBlurRadius = 4;
    private float mSharpnessFactor = 1;

    /**
     * Stays -1 until onInit looks it up; until then setSharpnessFactor only stores the value.
     */
    private int mSharpnessFactorLocation = -1;

    GPUImageOptimizedGaussianBlurFilter mBlurFilter;
    GPUImageTwoInputFilter mMaskFilter;

    public GPUImageUnsharpMaskFilter() {
        super(null);
        initFilters();
    }

    private void initFilters() {
        mBlurFilter = new GPUImageOptimizedGaussianBlurFilter();
        mMaskFilter = new GPUImageTwoInputFilter(ImagixAiStrings.getShaderString(25));

        addFilter(mBlurFilter);
        addFilter(mMaskFilter);

    }

    @Override
    public void onInit() {
        super.onInit();

        if (mMaskFilter != null) {
            mSharpnessFactorLocation = GLES20.glGetUniformLocation(mMaskFilter.getProgram(), "intensity");
            mMaskFilter.setFloat(mSharpnessFactorLocation, mSharpnessFactor);
        }
    }

    /**
     * Rebuilds the blur group's two passes for the new radius.
     */
    public void setBlurRadius(int radius) {
        mBlurRadius = radius;
        mBlurFilter.setBlurRadius(mBlurRadius);
    }

    public void setSharpBitmap(Bitmap bitmap) {
        mMaskFilter.setBitmap(bitmap);
    }

    public void setSharpnessFactor(float sharpnessFactor) {
        mSharpnessFactor = sharpnessFactor;

        if (mMaskFilter != null && mSharpnessFactorLocation != -1) {
            mMaskFilter.setFloat(mSharpnessFactorLocation, sharpnessFactor);
        }
    }
}
