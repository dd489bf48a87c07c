package com.brinoto.jni;

import com.brinoto.models.Post;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;

/**
 * Native wrapper for the point-driven motion filter, with the same handle pattern as the other
 * filters. It also holds the ripple type, either locally or in the attached Post.Metadata.
 */
public class OpenCVMotionFilter {

    private long mNativeObj = 0;

    /**
     * Read only while metadata is null. setRippleType writes both places, so this value is still
     * there if metadata is later set back to null.
     */
    private int rippleType = 0;
    private Post.Metadata metadata;


    public int getDynamicTraingleCount() {
        return nativeGetDynamicTraingleCount(mNativeObj);
    }

    // Creates the native filter for this frame and keeps its handle
    public void setOriginalMat(Mat currentFrame) {
        mNativeObj = nativeSetOriginalMat(currentFrame.getNativeObjAddr());

    }

    public void applyDelaunayForFrame(int frameCount) {
        nativeApplyDelaunayForFrame(mNativeObj, frameCount);
    }

    public void setInitialCoordinateArray(MatOfPoint2f originalCoordinates) {
        nativeSetInitialCoordinateArray(mNativeObj, originalCoordinates.getNativeObjAddr());

    }

    /**
     * Fills outputMat with the mask for the given frame index: a CV_8UC4 (RGBA) image the size set
     * by setImageSize that labels each pixel with the moving triangle covering it at that frame,
     * v = R + 256 * G: v = t + 1 for triangle t of getDynamicTriangles (its affine rows are 2t and
     * 2t + 1), v = 0 where nothing moves. B = 0, A = 255.
     */
    public void getProcessedMaskMat(Mat outputMat, int currentFrame) {
        nativeGetProcessedMaskMat(mNativeObj, outputMat.getNativeObjAddr(), currentFrame);
    }


    /**
     * The getters for dynamic, static and original triangles each fill the MatOfPoint2f the caller
     * passes in, three points per triangle. Dynamic triangles (those with a moving vertex) are at
     * the frame chosen by applyDelaunayForFrame; original triangles are all triangles at rest, the
     * dynamic ones first in the same order, so point i of both lists is the same vertex.
     */
    public void getDynamicTriangles(MatOfPoint2f dynamicTriangles) {
        nativeGetdynamicTriangles(mNativeObj, dynamicTriangles.getNativeObjAddr());

    }

    public void getStaticTriangles(MatOfPoint2f staticTriangles) {
        nativeGetStaticTriangles(mNativeObj, staticTriangles.getNativeObjAddr());

    }

    public void getOriginalTriangles(MatOfPoint2f originalTriangles) {
        nativeGetOriginalTriangles(mNativeObj, originalTriangles.getNativeObjAddr());

    }

    public void delete() {
        nativeDelete(mNativeObj);
        mNativeObj = 0;
    }

    /**
     * Each dynamic point is passed together with its initial position; static points carry only
     * one position.
     */
    public void addDynamicPoint(MatOfPoint2f point, MatOfPoint2f initialPoint) {
        nativeAddDynamicPoint(mNativeObj, point.getNativeObjAddr(), initialPoint.getNativeObjAddr());
    }

    public void removeDynamicPoint(MatOfPoint2f point) {
        nativeRemoveDynamicPoint(mNativeObj, point.getNativeObjAddr());
    }

    public void addStaticPoint(MatOfPoint2f point) {
        nativeAddStaticPoint(mNativeObj, point.getNativeObjAddr());
    }

    public void removeStaticPoint(MatOfPoint2f point) {
        nativeRemoveStaticPoint(mNativeObj, point.getNativeObjAddr());
    }



    public void applyPlayDelauney(int currFrame) {
        nativeApplyPlayDelauney(mNativeObj, currFrame);
    }

    public void setImageSize(MatOfPoint2f imageSize) {
        nativeSetImageSize(mNativeObj, imageSize.getNativeObjAddr());
    }


    /**
     * Play-time variants with their own native entry points, separate from addDynamicPoint and
     * addStaticPoint.
     */
    public void addDynamicPointForPlay(MatOfPoint2f point1, MatOfPoint2f point2) {
        nativeaddDynamicPointForPlay(mNativeObj, point1.getNativeObjAddr(), point2.getNativeObjAddr());
    }

    public void addStaticPointForPlay(MatOfPoint2f p1) {
        nativeaddStaticPointForPlay(mNativeObj, p1.getNativeObjAddr());
    }

    public void setFrameLength(float frameSlope) {
        nativeSetFrameLength(mNativeObj, frameSlope);
    }


    /**
     * Does not copy the local rippleType into the new metadata. After this call, getRippleType
     * returns the metadata's value, which can differ from an earlier setRippleType.
     */
    public void setMetadata(Post.Metadata metadata) {
        this.metadata = metadata;
    }

    public void setRippleType(int rippleType) {

        // Writes the metadata and the local field, so both sources agree after this call.
        if (metadata != null)
            metadata.setRippleType(rippleType);

        this.rippleType = rippleType;
    }

    // Metadata, when set, holds the ripple type
    public int getRippleType() {
        if (metadata != null) {
            return metadata.getRippleType();
        } else {
            return rippleType;
        }
    }


    public Post.Metadata getMetadata() {
        return metadata;
    }


    /**
     * Static natives; apart from nativeSetOriginalMat, each takes the handle as its first
     * argument.
     */
    private static native long nativeSetOriginalMat(long nCurrentFrame);

    private static native void nativeAddDynamicPoint(long nativeObj, long mat, long initialPoint);

    private static native void nativeRemoveDynamicPoint(long nativeObj, long mat);

    private static native void nativeAddStaticPoint(long nativeObj, long mat);

    private static native void nativeRemoveStaticPoint(long nativeObj, long mat);

    private static native void nativeApplyPlayDelauney(long nativeObj, int currentFrame);

    private static native void nativeGetProcessedMaskMat(long nativeObj, long nMat_OutputMat, int currentFrame);

    private static native void nativeGetdynamicTriangles(long nativeObj, long dynamicTriangles);

    private static native void nativeGetStaticTriangles(long nativeObj, long staticTriangles);

    private static native void nativeGetOriginalTriangles(long nativeObj, long originalTriangles);


    private static native void nativeDelete(long nativeObj);

    private static native void nativeSetImageSize(long nativeObj, long imageRect);

    private static native void nativeSetPointArray(long nativeObj, long imageRect, long imageRect_two, long imageRect_three);

    private static native void nativeaddDynamicPointForPlay(long nativeObj, long p1, long p2);

    private static native void nativeaddStaticPointForPlay(long nativeObj, long p1);

    private static native void nativeSetInitialCoordinateArray(long nativeObj, long originalCoordinates);

    private static native int nativeGetDynamicTraingleCount(long nativeObj);

    private static native void nativeInitiateWarp(long nativeObj);

    private static native void nativeApplyDelaunayForFrame(long nativeObj, int currFrame);

    private static native void nativeSetFrameLength(long nativeObj, float frameSlope);

    private static native long nativeResetMat(long nativeObj, long currentFrame);


}
