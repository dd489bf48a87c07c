/*
 * Wraps one native mask-editing engine behind a long handle. setBaseMat creates the engine for an
 * input image. The brush, erase and manual point methods feed it touch coordinates, and the
 * smoothing, edge-strength, brush-size and default-value setters tune it. The get methods pass a
 * caller-owned Mat for the plain, low-resolution refined, refined or inverted mask. Undo, redo and
 * the processed-mask history live in the native object, and updateProcessedMaskMatArray,
 * undoFilter, applyRedoMode, undoReverseFilter and revertToLastProcessedMaskMat step it. Every
 * method other than setBaseMat forwards the handle unchecked, so setBaseMat must run first.
 */
package com.brinoto.jni;

import org.opencv.core.Mat;

public class EdgePreservingMaskFilter 
{


	/**
	 * Holds 0 until setBaseMat runs and again after delete; only setBaseMat checks it before
	 * calling native code.
	 */
	private long mNativeObj = 0;

    // Creates the native filter for this image and keeps its handle
    public void setBaseMat(Mat originalMat_InputMat)
    {
    	// The new native object is created before the old one is freed, so for a moment both
    	// exist; the old object is deleted only if a handle was held.
    	long oldNativeObj = mNativeObj;
    	mNativeObj = nativeSetBaseMat(originalMat_InputMat.getNativeObjAddr());
    	if (oldNativeObj != 0)
    		nativeDelete(oldNativeObj);
    }


    public void enableRealTimeSmoothing(boolean smoothen)
    {
    	nativeEnableRealTimeSmoothing(mNativeObj,smoothen);
    }
    public void smoothenBorders(Mat foregorund)
    {
    	nativeSmoothenBorders(mNativeObj,foregorund.getNativeObjAddr());
    }

	public void smoothenBrushBorders(Mat foregorund)
	{
		nativeSmoothenBrushBorders(mNativeObj,foregorund.getNativeObjAddr());
	}

    public void setDefaultMaskValue(int defaultMaskVal)
    {
    	nativeSetDefaultMaskValue(mNativeObj, defaultMaskVal);
    }


  
    

    public void setBrushSize(int screenSize, float sizeRatio)
    {
    	nativeSetBrushSize(mNativeObj,screenSize,sizeRatio);
    }    

    
    /**
     * The four mask getters share one shape: the caller allocates and keeps the Mat, and only its
     * address is passed.
     */
    public void getMaskMat(Mat maskMat)
    {
    	nativeGetMaskMat(mNativeObj,maskMat.getNativeObjAddr());
    }

	public void getLowResRefinedMaskMat(Mat maskMat)
	{
		nativeGetLowResRefinedMaskMat(mNativeObj,maskMat.getNativeObjAddr());
	}


	public void getRefinedMaskMat(Mat maskMat)
	{
		nativeGetRefinedMaskMat(mNativeObj, maskMat.getNativeObjAddr());
	}



    public void getInvertMaskMat(Mat maskMat)
    {
    	nativeGetInvertMaskMat(mNativeObj, maskMat.getNativeObjAddr());
    }

    /**
     * Points arrive one at a time as float coordinates, with one native call each, so a stroke of
     * n samples makes n native calls.
     */
    public void addErasePoint(float pointX, float pointY)
    {
    	nativeAddErasePoint(mNativeObj, pointX, pointY);
    }


    public void addBrushPoint(float pointX, float pointY)
    {


    	nativeAddBrushPoint(mNativeObj, pointX, pointY);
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
     * Unlike EdgePreservingGrabCutPointFilter, these queries have no 0 guard, so they must follow
     * setBaseMat.
     */
    public boolean isRedoModeAvailable()
    {
    	return  nativeIsRedoModeAvailable(mNativeObj);
    }
    
    public boolean isUndoModeAvailable()
    {
    	return  nativeIsUndoModeAvailable(mNativeObj);
    }
    
    public void undoReverseFilter() 
    {
    	
    	nativeUndoReverseFilter(mNativeObj);
    }



    public void setEdgeStrength(int edgeStrength)
    {
    	nativeSetEdgeStrength(mNativeObj, edgeStrength);
    }

    
    public void revertToLastProcessedMaskMat(Mat maskMat)
    {
    	nativeRevertToLastProcessedMaskMat(mNativeObj, maskMat.getNativeObjAddr());
    }

	/**
	 * These are separate native entry points from addBrushPoint and addErasePoint, taking the same
	 * float coordinates.
	 */
	public void addManualBrushPoint(float pointX, float pointY) {
		nativeAddManualBrushPoint(mNativeObj, pointX, pointY);
	}

	public void addManualErasePoint(float pointX, float pointY) {
		nativeAddManualErasePoint(mNativeObj, pointX, pointY);
	}



    /**
     * Clears the handle too, so a second delete does nothing; do not use this instance after delete.
     */
    public void delete() 
    {
    	nativeDelete(mNativeObj);
    	mNativeObj = 0;
    }

    
    /**
     * Only nativeSetBaseMat creates an object and returns a handle; every other native takes the
     * handle as its first argument.
     */
    private static native long nativeSetBaseMat(long nOriginalMat_InputMat);
    private static native void nativeSmoothenBorders( long nativeObj, long nOriginalMat_ForegroundMat);
	private static native void nativeSmoothenBrushBorders(long nativeObj, long nOriginalMat_ForegroundMat);
    private static native void nativeEnableRealTimeSmoothing(long nativeObj, boolean smoothen);
    private static native void nativeSetDefaultMaskValue(long nativeObj, int defaultMaskVal);
    private static native void nativeSetBrushSize(long nativeObj,  int screenSize, float sizeRatio);
    private static native void nativeGetMaskMat(long nativeObj, long nMaskMat_OutputMat);
	private static native void nativeGetLowResRefinedMaskMat(long nativeObj, long nMaskMat_OutputMat);
	private static native void nativeGetRefinedMaskMat(long nativeObj, long nMaskMat_OutputMat);
    private static native void nativeGetInvertMaskMat(long nativeObj, long nMaskMat_OutputMat);


    private static native void nativeAddErasePoint(long nativeObj, float pointX, float pointY);   
    private static native void nativeAddBrushPoint(long nativeObj, float pointX, float pointY);
    private static native void nativeAddManualBrushPoint(long nativeObj, float pointX, float pointY);
    private static native void nativeAddManualErasePoint(long nativeObj, float pointX, float pointY);

    private static native void nativeUpdateProcessedMaskMatArray(long nativeObj);
    private static native void nativeUndoFilter(long nativeObj);
    private static native void nativeApplyRedoMode(long nativeObj);


    private static native void nativeUndoReverseFilter(long nativeObj);
	private static native boolean nativeIsUndoModeAvailable(long nativeObj);
	private static native boolean nativeIsRedoModeAvailable(long nativeObj);
    private static native void nativeSetEdgeStrength(long nativeObj, int nEdgeStrength);
    private static native void nativeRevertToLastProcessedMaskMat(long nativeObj, long nMaskMat_OutputMat);
    private static native void nativeDelete(long nativeObj);

    
    
}
