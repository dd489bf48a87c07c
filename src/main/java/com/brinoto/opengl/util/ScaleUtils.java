/*
 * Tracks zoom scale and pan offset for showing a bitmap in a view, with the pan in units where the
 * view's width or height spans 2. Gestures feed updateScaleFactor and setCurrentTranslation. fix
 * compares the pan with how far the scaled, fitted image overhangs the view, and records the last
 * in-bounds state. getScaledXTranslation and getScaledYTranslation use that state to pull the pan
 * back when zooming out. setViewDimen supplies the sizes the fit and pixel conversions divide by.
 */
package com.brinoto.opengl.util;

public class ScaleUtils {

    private float mCurrentScale = 1;
    private float mAccumulatedX = 0;
    private float mAccumulatedY = 0;
    private int mViewWidth;
    private int mViewHeight;
    private int mBitmapHeight;
    private int mBitmapWidth;
    /**
     * Last state fix accepted as in bounds; an old scale above the current one marks a zoom out.
     */
    private float oldScale = 1;
    private float oldAccumulatedX;
    private float oldAccumulatedY;
    private float mRatio;

    public boolean fix() {

        // Size of the bitmap fitted to the view. Example: view 1080×1920 and bitmap 3000×4000 give
        // ratio 0.75, so width becomes 1440 and height stays 1920.
        int mHeight = mViewHeight, mWidth = mViewWidth;

        if (mBitmapHeight > mBitmapWidth)
            mWidth = (int) (mRatio * mHeight);
        else
            mHeight = (int) (mWidth / mRatio);

        float mNewHeight = mCurrentScale * mHeight;
        float mNewWidth = mCurrentScale * mWidth;

        // Half the overhang is compared with the pan in pixels: at scale 2 the height is 3840,
        // giving limit 960, and accumulated Y 1.2 gives 1152, which triggers.
        double diffTop = (mNewHeight - mViewHeight) / 2;
        double sendTop = mViewHeight * (mAccumulatedY / 2);
        boolean topTargetExceedsLimit = Math.abs(sendTop) > Math.abs(diffTop);

        double diffLeft = (mNewWidth - mViewWidth) / 2;
        double sendLeft = mViewWidth * (mAccumulatedX / 2);
        boolean leftTargetExceedsLimit = Math.abs(sendLeft) > Math.abs(diffLeft);

        boolean fixTrigger = topTargetExceedsLimit || leftTargetExceedsLimit;

        if (!fixTrigger) {
            oldAccumulatedX = mAccumulatedX;
            oldAccumulatedY = mAccumulatedY;
            oldScale = mCurrentScale;
        }


        return (fixTrigger);
    }

    public float getAccumulatedX() {
        return mAccumulatedX;
    }

    public float getAccumulatedY() {
        return mAccumulatedY;
    }

    public float getCurrentScale() {
        return mCurrentScale;
    }

    public float getScaledXTranslation() {

        // Cover-scaled bitmap height over view height: for the example above, max(0.36, 0.48)·4000
        // = 1920, giving 1.0.
        float mScaleFactorWidth = Math.round(mBitmapHeight * Math.max(((float) mViewWidth / mBitmapWidth), ((float) mViewHeight / mBitmapHeight))) / (float) mViewHeight;

        if (this.oldScale > mCurrentScale) {
            boolean fixIt = fix();
            if (fixIt) {
                // Moves the last accepted pan toward zero by the scale drop, e.g. going from 2 to
                // 1.5 with factor 1 shifts it by 0.5.
                float xNormalize = (oldScale - mCurrentScale) / mScaleFactorWidth;
                if (oldAccumulatedX < 0)
                    mAccumulatedX = (oldAccumulatedX) + xNormalize;
                else
                    mAccumulatedX = (oldAccumulatedX) - xNormalize;
            }
        }


        return mAccumulatedX;
    }

    public float getScaledYTranslation() {

        float mScaleFactorHeight = Math.round(mBitmapWidth * Math.max(((float) mViewWidth / mBitmapWidth), ((float) mViewHeight / mBitmapHeight))) / (float) mViewWidth;

        if (this.oldScale > mCurrentScale) {
            boolean fixIt = fix();
            if (fixIt) {
                float yNormalize = (oldScale - mCurrentScale) / mScaleFactorHeight;
                if (oldAccumulatedY < 0)
                    mAccumulatedY = oldAccumulatedY + yNormalize;
                else
                    mAccumulatedY = oldAccumulatedY - yNormalize;
            }
        }


        return mAccumulatedY;
    }

    public float getXTranslation(float dx) {
        // Converts a drag in pixels without storing it: 540 on a width of 1080 adds 1.0.
        return mAccumulatedX + (dx / mViewWidth) * 2;
    }

    public float getYTranslation(float dy) {
        return mAccumulatedY + (dy / mViewHeight) * 2;
    }

    public void reset() {
        mCurrentScale = 1;
        this.oldScale = 1;
        mAccumulatedX = 0;
        mAccumulatedY = 0;
        oldAccumulatedX = 0;
        oldAccumulatedY = 0;
    }

    public void setCurrentFactor(float currentFactor) {
        mCurrentScale = currentFactor;
    }

    public void setCurrentTranslation(float xTranslation, float yTranslation) {
        mAccumulatedX = xTranslation;
        oldAccumulatedX = xTranslation;
        mAccumulatedY = yTranslation;
        oldAccumulatedY = yTranslation;
        // Marks the new pan as accepted at the current scale, so the next scaled getter does not
        // treat it as a zoom out.
        oldScale = mCurrentScale;
    }

    public void setViewDimen(int width, int height, int bitmapWidth, int bitmapHeight) {
        mViewWidth = width;
        mViewHeight = height;
        mBitmapHeight = bitmapHeight;
        mBitmapWidth = bitmapWidth;

        mRatio = (float) mBitmapWidth / mBitmapHeight;
    }

    public boolean updateScaleFactor(float x) {

        // Multiplies by the gesture factor and caps at 4, returning false when capped; e.g. 3 ×
        // 1.5 gives 4.
        mCurrentScale *= x;
        boolean result = true;
        // don't let the object get too large
        if ((mCurrentScale) > 4) {
            mCurrentScale = 4;
            result = false;
        }

        return result;
    }

}
