/*
 * Keeps a grayscale OpenCV mask for the ripple effect on top of the cut-out masking view and feeds
 * the mask bitmap into a GPUMotionFilter. setMaskBitmap loads an outside mask and stores it
 * inverted. getInvertedBitmap inverts it back into a bitmap that this view owns and recycles.
 * setGpuMotionFilter and setGPUImageView must be called before updateFilter runs.
 */
package com.brinoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.brinoto.enums.TouchMode;
import com.brinoto.feed.Enums;
import com.brinoto.opengl.GPUMotionFilter;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.util.Utils;
import com.brinoto.view.customviews.UiControlTools;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

class RippleMaskView extends MaskCutoutView implements UiControlTools.OnTouchModeChangeListener {

    private Bitmap mInvertedBitmap;
    private GPUMotionFilter gpuMotionFilter;

    public RippleMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateFilter(boolean isSlicedImage) {
        // Passes the mask as the filter's fifth bitmap, then asks the GPU view to redraw.
        gpuMotionFilter.setFifthBitmap(mMaskBitmap);
        mGPUImageView.requestRender();
    }

    @Override
    public void onFilterChange() {
    }

    @Override
    public void onStartTrackingTouch(Enums.SliderType type, int progress) {
    }

    @Override
    public void onStopTrackingTouch(Enums.SliderType type, int progress) {
    }

    public Bitmap getInvertedBitmap() {
        // The previous result is recycled here, so callers must not keep a returned bitmap past
        // the next call or onDestroy.
        if (mInvertedBitmap != null) {
            if (!mInvertedBitmap.isRecycled())
                mInvertedBitmap.recycle();
        }
        int width = mMaskMat.cols();
        int height = mMaskMat.rows();
        // An empty mask mat falls back to the source bitmap's size.
        if (width == 0 || height == 0) {
            width = mBitmap.getWidth();
            height = mBitmap.getHeight();
        }
        mInvertedBitmap = Bitmap.createBitmap(width, height, Utils.getConfig(mBitmap));

        Mat invertedMat = getInvertedMaskMat();
        if (invertedMat.empty()) {
            // With no mask, a single-channel image of all 255 is used at that size.
            invertedMat.create(height, width, CvType.CV_8UC1);
            invertedMat.setTo(new Scalar(255));
        }
        org.opencv.android.Utils.matToBitmap(invertedMat, mInvertedBitmap);
        invertedMat.release();

        return mInvertedBitmap;
    }

    /**
     * Returns a new Mat that the caller must release; bitwise_not maps each value v to 255 - v.
     */
    public Mat getInvertedMaskMat() {
        Mat invMask = new Mat();
        Core.bitwise_not(mMaskMat, invMask);
        return invMask;
    }

    @Override
    public void onTouchDown() {

    }

    public void setMaskBitmap(Bitmap batchMaskBitmap) {
        // A null bitmap leaves the current mask untouched.
        if (batchMaskBitmap != null) {
            Mat maskMat = new Mat();
            maskMat.create(batchMaskBitmap.getHeight(), batchMaskBitmap.getWidth(), CvType.CV_8UC1);
            maskMat.setTo(new Scalar(0));
            // bitmapToMat reallocates maskMat as four-channel RGBA, which is why the later
            // conversion goes from RGBA to gray.
            org.opencv.android.Utils.bitmapToMat(batchMaskBitmap, maskMat);

            Mat invertedMaskMat = new Mat();
            // The stored mask is the inverse of the input: a pixel of 200 is kept as 55, and
            // getInvertedBitmap turns it back into 200.
            Core.bitwise_not(maskMat, invertedMaskMat);
            maskMat.release();

            if (mMaskMat != null)
                mMaskMat.release();
            mMaskMat = new Mat();
            mMaskMat.create(batchMaskBitmap.getHeight(), batchMaskBitmap.getWidth(), CvType.CV_8UC1);

            Imgproc.cvtColor(invertedMaskMat, mMaskMat, Imgproc.COLOR_RGBA2GRAY);
            invertedMaskMat.release();
        }
    }

    public Bitmap getMaskBitmap() {
        return mMaskBitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        enableCutOutMode();
        // Cut-out and manual-select modes are set before the base setBitmap runs.
        this.mTouchMode = TouchMode.MANUAL_SELECT_MODE;
        super.setBitmap(bitmap);
    }

    public void setGPUImageView(VideoGPUImageView view) {
        mGPUImageView = view;
    }

    public void setGpuMotionFilter(GPUMotionFilter gpuMotionFilter) {
        this.gpuMotionFilter = gpuMotionFilter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInvertedBitmap != null && !mInvertedBitmap.isRecycled())
            mInvertedBitmap.recycle();
    }
}
