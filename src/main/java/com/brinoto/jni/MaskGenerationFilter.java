/*
 * Wraps one native object, created per frame by setOriginalFrame, that reports a mask count, a
 * bounding Rect per mask index and mask points for a frame, and fills a processed mask Mat. No
 * method checks the handle, so setOriginalFrame must come first; destroyObject frees the object.
 */
package com.brinoto.jni;

import android.graphics.Rect;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;

public class MaskGenerationFilter 
{


	private long mNativeObj = 0;

    // Creates the native filter for this frame and keeps its handle
    public void setOriginalFrame(Mat currentFrame)
    {
    	mNativeObj = nativeSetOriginalFrame(currentFrame.getNativeObjAddr());

    }

    public void getProcessedMaskMat(Mat outputMat)
    {
    	nativeGetProcessedMaskMat(mNativeObj,outputMat.getNativeObjAddr());
    }
    
    /**
     * This class's counterpart to delete() in the other wrappers; it clears the handle too.
     */
    public void destroyObject()
    {
    	nativeDelete(mNativeObj);
    	mNativeObj = 0;
    }

    public int findNumberOfMasks()
    {
    	return nativeGetMaskCount(mNativeObj);
    }
    
    public Rect findMaskRectAtIndex(int maskIndex)
    {
    	 // The returned array must hold at least four ints, used as left, top, right and bottom
    	 // for android.graphics.Rect; a shorter array throws ArrayIndexOutOfBoundsException.
    	 int[] mframeSize = nativeGetMaskRect(mNativeObj, maskIndex);
    	 return new Rect(mframeSize[0],mframeSize[1], mframeSize[2], mframeSize[3]);
    }
    
    public void getMaskPoints(Mat frameMat, MatOfPoint maskPoints)
    {
    	// The Object returned by nativeGetMaskPoints is not kept.
    	nativeGetMaskPoints(mNativeObj , frameMat.getNativeObjAddr(),maskPoints.getNativeObjAddr());
    }

    private static native long nativeSetOriginalFrame(long nCurrentFrame);
    private static native void nativeGetProcessedMaskMat(long nativeObj, long nMat_OutputMat);
    
    private static native void nativeDelete(long nativeObj);
    
    private static native int[] nativeGetMaskRect(long nativeObj, int maskIndex);
    private static native int nativeGetMaskCount(long nativeObj);
    private static native Object nativeGetMaskPoints(long nativeObj, long frameMat, long maskPoints);
    



    
    
}
