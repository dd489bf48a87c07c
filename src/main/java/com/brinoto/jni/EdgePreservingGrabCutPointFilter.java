/*
 * Wraps one native mask engine behind a long handle, passing OpenCV Mat and MatOfPoint objects to
 * it only by their native addresses. setOriginalMat creates the engine for an image. The setters
 * then feed it foreground, background, brush and erase input, the enable methods switch its mode,
 * the apply and process methods run it, and the getters receive Mats the caller owns. Undo and
 * redo state lives in the native object, which this class only queries and steps. delete frees the
 * object, and after that the instance needs setOriginalMat again before any other call.
 */
package com.brinoto.jni;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;

public class EdgePreservingGrabCutPointFilter {


    /**
     * Stays 0 until setOriginalMat runs. Only setOriginalMat (to free an earlier handle) and the
     * undo/redo queries check for 0; every other method passes the handle through as it is, so
     * setOriginalMat must come first.
     */
    private long mNativeObj = 0;


    // Creates the native filter for this image and keeps its handle
    public void setOriginalMat(Mat originalMat) {
        // Frees the previous native object before the handle is replaced, so calling
        // setOriginalMat again for a new image does not leave the old object alive.
        if (mNativeObj != 0) {
            nativeDelete(mNativeObj);
        }
        // Passes false for bCreateMaskMat; the returned long becomes the handle that every later
        // call forwards.
        mNativeObj = nativeSetOriginalMat(originalMat.getNativeObjAddr(), false);
    }

    /**
     * radius is forwarded as an int with no range check on the Java side.
     */
    public void smoothenBorders(Mat originalMat, int radius) {
        nativeSmoothenBorders(mNativeObj, originalMat.getNativeObjAddr(), radius);
    }

    public void setEdgeStrength(int edgeStrength) {
        nativeSetEdgeStrength(mNativeObj, edgeStrength);
    }


    public void setManualBrushMask(Mat brushMask) {
        nativeSetManualBrushMask(mNativeObj, brushMask.getNativeObjAddr());
    }


    /**
     * The caller supplies and owns the Mat; only its native address crosses into native code.
     */
    public void getProcessedMaskMat(Mat processedMatArray) {
        nativeGetProcessedMaskMat(mNativeObj, processedMatArray.getNativeObjAddr());
    }


    /**
     * Both Mats stay owned by the caller and must stay alive for the call, since only their
     * addresses are passed.
     */
    public void processOnOriginalMat(Mat originalMat, Mat maskMat) {

        nativeProcessOnOriginalMat(mNativeObj, originalMat.getNativeObjAddr(), maskMat.getNativeObjAddr());
    }


    public void setBackgroundPoints(MatOfPoint mBackgroundPoints) {
        nativeSetBackgroundPoints(mNativeObj, mBackgroundPoints.getNativeObjAddr());
    }

    public void setForegroundPoints(MatOfPoint mForegroundPoints) {
        nativeSetForegroundPoints(mNativeObj, mForegroundPoints.getNativeObjAddr());
    }


    public void setManualEraseMask(Mat eraseMask) {

        nativeSetManualEraseMask(mNativeObj, eraseMask.getNativeObjAddr());
    }


    public void applyFilterOnMask(Mat maskMat) {
        nativeApplyFilterOnMask(mNativeObj, maskMat.getNativeObjAddr());
    }


    public void setBrushPointArray(MatOfPoint brushPointArray) {

        nativeSetBrushPointArray(mNativeObj, brushPointArray.getNativeObjAddr());
    }


    public void setErasePointArray(MatOfPoint erasePointArray) {
        nativeSetErasePointArray(mNativeObj, erasePointArray.getNativeObjAddr());

    }


    /**
     * Takes a single point as two floats instead of a MatOfPoint, unlike setBrushPointArray.
     */
    public void applyBrushAtPoint(float pointX, float pointY) {
        nativeApplyBrushAtPoint(mNativeObj, pointX, pointY);

    }


    public void applyEraseAtPoint(float pointX, float pointY) {
        nativeApplyEraseAtPoint(mNativeObj, pointX, pointY);
    }


    public void enableManualMode() {
        nativeEnableManualMode(mNativeObj);

    }


    public void enableMagicBrushMode() {
        nativeEnableMagicBrushMode(mNativeObj);

    }


    public void enableMagicEraseMode() {
        nativeEnableMagicEraseMode(mNativeObj);
    }


    public void setAutoCutoutForegroundPoints(MatOfPoint autoCutoutForegroundPoints) {
        nativeSetAutoCutoutForegroundPoints(mNativeObj, autoCutoutForegroundPoints.getNativeObjAddr());
    }


    /**
     * Undo, redo and reset pass the handle without the 0 check that the availability queries use,
     * so check isUndoModeAvailable or isRedoModeAvailable first when no image may be set.
     */
    public void undoFilter() {
        nativeUndoFilter(mNativeObj);
    }


    public void applyRedoMode() {
        nativeApplyRedoMode(mNativeObj);
    }


    public void resetRedoMode() {
        nativeResetRedoMode(mNativeObj);
    }

    public boolean isRedoModeAvailable() {
        // Returns false without calling native code when no image has been set, or after delete.
        if (mNativeObj != 0) {
            return nativeIsRedoModeAvailable(mNativeObj);
        }
        return false;
    }

    public boolean isUndoModeAvailable() {
        if (mNativeObj != 0) {
            return nativeIsUndoModeAvailable(mNativeObj);
        }
        return false;
    }


    /**
     * No radius is computed in Java; screenSize and sizeRatio are forwarded unchanged.
     */
    public void setBrushRadius(int screenSize, float sizeRatio) {
        nativeSetBrushRadius(mNativeObj, screenSize, sizeRatio);
    }


    public void setEraseRadius(int screenSize, float sizeRatio) {
        nativeSetEraseRadius(mNativeObj, screenSize, sizeRatio);

    }


    public void revertToLastProcessedMaskMat(Mat processedMatArray) {
        nativeRevertToLastProcessedMaskMat(mNativeObj, processedMatArray.getNativeObjAddr());
    }


    public void setSmoothRadius(int smoothRadius) {
        nativeSetSmoothRadius(mNativeObj, smoothRadius);

    }


    /**
     * Frees the native object and clears the handle, so a second delete does nothing; do not use
     * this instance again after delete.
     */
    public void delete() {
        nativeDelete(mNativeObj);
        mNativeObj = 0;
    }


    /**
     * Every static native takes the object handle as its first long argument, except
     * nativeSetOriginalMat, which creates the object and returns the handle.
     */
    private static native long nativeSetOriginalMat(long nOriginalMat_OriginalMat, boolean bCreateMaskMat);

    private static native void nativeSmoothenBorders(long nativeObj, long nOriginalMat, int smooth_ForegroundMat);

    private static native void nativeSetEdgeStrength(long nativeObj, int nEdgeStrength);

    private static native void nativeSetManualBrushMask(long nativeObj, long nProcessedMatArray);

    private static native void nativeGetProcessedMaskMat(long nativeObj, long nProcessedMatArray);

    private static native void nativeProcessOnOriginalMat(long nativeObj, long nOriginalMat,
                                                          long nMask);

    private static native void nativeSetBackgroundPoints(long nativeObj, long nBackgroundPoints);

    private static native void nativeSetForegroundPoints(long nativeObj, long nForegroundPoints);

    private static native void nativeSetManualEraseMask(long nativeObj, long nEraseMask);


    private static native void nativeApplyFilterOnMask(long nativeObj, long nMask);

    private static native void nativeSetBrushPointArray(long nativeObj, long nBrushArray);

    private static native void nativeSetErasePointArray(long nativeObj, long nEraseArray);

    private static native void nativeApplyBrushAtPoint(long nativeObj, float pointX, float pointY);

    private static native void nativeApplyEraseAtPoint(long nativeObj, float pointX, float pointY);

    private static native void nativeEnableManualMode(long nativeObj);

    private static native void nativeEnableMagicBrushMode(long nativeObj);

    private static native void nativeEnableMagicEraseMode(long nativeObj);

    private static native void nativeSetAutoCutoutForegroundPoints(long nativeObj, long nForegroundPoints);

    private static native void nativeDelete(long nativeObj);

    private static native void nativeSetBrushRadius(long nativeObj, int screenSize, float sizeRatio);

    private static native void nativeSetEraseRadius(long nativeObj, int screenSize, float sizeRatio);

    private static native void nativeRevertToLastProcessedMaskMat(long nativeObj, long nEraseArray);

    private static native void nativeUndoFilter(long nativeObj);

    private static native void nativeApplyRedoMode(long nativeObj);

    private static native void nativeResetRedoMode(long nativeObj);

    private static native boolean nativeIsUndoModeAvailable(long nativeObj);

    private static native boolean nativeIsRedoModeAvailable(long nativeObj);

    private static native void nativeSetSmoothRadius(long nativeObj, int smoothRadius);

}
