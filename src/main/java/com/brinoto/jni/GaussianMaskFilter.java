/*
 * Wraps one native mask engine held by a long handle, sized by width and height rather than built
 * from an image. setMaskFilterSize creates the engine. Brush and erase input comes either as a
 * MatOfPoint or as single x, y points with their own size ratio, and getMaskMat passes a
 * caller-owned Mat for the mask. Undo, redo and the processed-mask history live in native code. No
 * method checks the handle, so setMaskFilterSize must come first.
 */
package com.brinoto.jni;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;

public class GaussianMaskFilter
{


    private long mNativeObj = 0;

    // Creates the native filter for a mask of this size and keeps its handle
    public void setMaskFilterSize(int width, int height)
    {
        // Replaces the handle as it is; an object from an earlier call is not freed here, so
        // delete should come first when resizing.
        mNativeObj = nativeSetMaskFilterSize(width, height);
    }


    public void setDefaultGaussianMaskValue(int defaultMaskVal)
    {
        nativeSetDefaultGaussianMaskValue(mNativeObj, defaultMaskVal);
    }

    public void addBrushPoint(MatOfPoint brushPoint)
    {

        nativeAddBrushPoint(mNativeObj, brushPoint.getNativeObjAddr());
    }

    /**
     * Sends its own size ratio with each point, in addition to the one given to setBrushSize.
     */
    public void addBrushXY(float x, float y, float sizeRatio)
    {

        nativeAddBrushXY(mNativeObj, x, y, sizeRatio);
    }

    public void addErasePoint(MatOfPoint erasePoint)
    {
        nativeAddErasePoint(mNativeObj, erasePoint.getNativeObjAddr());
    }

    public void addEraseXY(float x, float y, float sizeRatio)
    {
        nativeAddEraseXY(mNativeObj, x, y, sizeRatio);
    }

    /**
     * Brush and erase sizes are set separately; screenSize and sizeRatio go to native code
     * unchanged.
     */
    public void setBrushSize(int screenSize, float sizeRatio)
    {
        nativeSetBrushSize(mNativeObj, screenSize, sizeRatio);
    }

    public void setEraseSize(int screenSize, float sizeRatio)
    {
        nativeSetEraseSize(mNativeObj, screenSize, sizeRatio);
    }


    /**
     * maskMat must be allocated by the caller and kept alive for the call, since only its address
     * is passed.
     */
    public void getMaskMat(Mat maskMat)
    {
        nativeGetMaskMat(mNativeObj, maskMat.getNativeObjAddr());
    }

    public void updateProcessedMaskMatArray()
    {
        nativeUpdateProcessedMaskMatArray(mNativeObj);
    }

    public void undoFilter()
    {
        nativeUndoFilter(mNativeObj);
    }

    public void applyRedoMode()
    {
        nativeApplyRedoMode(mNativeObj);
    }

    /**
     * There is no 0 guard here, unlike EdgePreservingGrabCutPointFilter, so query only after
     * setMaskFilterSize.
     */
    public boolean isRedoModeAvailable()
    {
        return nativeIsRedoModeAvailable(mNativeObj);
    }

    public boolean isUndoModeAvailable()
    {
        return nativeIsUndoModeAvailable(mNativeObj);
    }

    public void undoReverseFilter()
    {
        nativeUndoReverseFilter(mNativeObj);
    }

    /**
     * The caller owns maskMat; only its native address is passed.
     */
    public void revertToLastProcessedMaskMat(Mat maskMat)
    {
        nativeRevertToLastProcessedMaskMat(mNativeObj, maskMat.getNativeObjAddr());
    }


    /**
     * Clears the handle too, so a second delete does nothing; the object must not be reused.
     */
    public void delete()
    {
        nativeDelete(mNativeObj);
        mNativeObj = 0;
    }


    /**
     * This is the one native that returns a handle; all the others take it as their first
     * argument.
     */
    private static native long nativeSetMaskFilterSize(int width, int height);

    private static native void nativeSetDefaultGaussianMaskValue(long nativeObj, int defaultMaskVal);

    private static native void nativeAddBrushPoint(long nativeObj, long nBrushPoint);

    private static native void nativeAddBrushXY(long nativeObj, float x, float y, float sizeRatio);

    private static native void nativeAddErasePoint(long nativeObj, long nErasePoint);

    private static native void nativeAddEraseXY(long nativeObj, float x, float y, float sizeRatio);

    private static native void nativeSetBrushSize(long nativeObj, int screenSize, float sizeRatio);

    private static native void nativeSetEraseSize(long nativeObj, int screenSize, float sizeRatio);

    private static native void nativeGetMaskMat(long nativeObj, long nMaskMat);

    private static native void nativeUpdateProcessedMaskMatArray(long nativeObj);

    private static native void nativeUndoFilter(long nativeObj);

    private static native void nativeApplyRedoMode(long nativeObj);

    private static native void nativeUndoReverseFilter(long nativeObj);

    private static native boolean nativeIsUndoModeAvailable(long nativeObj);

    private static native boolean nativeIsRedoModeAvailable(long nativeObj);

    private static native void nativeRevertToLastProcessedMaskMat(long nativeObj, long nMaskMat);

    private static native void nativeDelete(long nativeObj);
}
