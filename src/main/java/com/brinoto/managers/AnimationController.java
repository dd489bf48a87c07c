package com.brinoto.managers;

import android.graphics.Bitmap;

import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.video.VideoGPUImageView;

import org.opencv.core.Mat;

/**
 * Runs the editor's animation: one BrinotoAnimationThread for the live preview and one for a GIF
 * or video export, which may run at the same time. Holds the shared flags the threads read: the
 * preview is animating, an export is recording, and the frame count of one animation cycle.
 */
public class AnimationController {
    /**
     * GIF quality codes of ExportDialog: 2 writes every frame, the others every second frame.
     */
    private static final int GIF_QUALITY_FULL = 2;
    private static final int GIF_QUALITY_DEFAULT = 4;

    private static AnimationController sInstance;

    private volatile boolean mAnimating;
    private volatile boolean mRecording;
    private volatile int mFrameCount;
    private BrinotoAnimationThread mPreviewThread;
    private BrinotoAnimationThread mSaveThread;

    public static synchronized AnimationController getInstance() {
        if (sInstance == null) {
            sInstance = new AnimationController();
        }
        return sInstance;
    }

    /**
     * True while the preview runs (set by the preview thread once its first frame is ready; a
     * preview stopped before that stays stopped).
     */
    public synchronized boolean isAnimating() {
        return mAnimating && mPreviewThread != null;
    }

    public void setAnimating(boolean animating) {
        mAnimating = animating;
    }

    /**
     * True while an export records frames.
     */
    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Turns export recording on or off; off also lets go of the finished export thread.
     */
    public synchronized void enableRecordingMode(boolean recording) {
        mRecording = recording;
        if (!recording) {
            mSaveThread = null;
        }
    }

    /**
     * Sets the number of frames of one animation cycle, used by the next start.
     */
    public void setFrameCount(int frameCount) {
        mFrameCount = frameCount;
    }

    /**
     * Stops any running preview and starts a new one of bitmap, masked by maskBitmap, in
     * videoGPUImageView, with layerGroupFilter's animation mode, speed and tilt.
     */
    public synchronized void startAnimation(Bitmap bitmap, Bitmap maskBitmap, VideoGPUImageView videoGPUImageView,
                                            OpenCVMotionFilter motionFilter, GPUVideoLayerGroupFilter layerGroupFilter) {
        stopAnimation();
        mPreviewThread = new BrinotoAnimationThread();
        mPreviewThread.startAnimation(bitmap, maskBitmap, videoGPUImageView, motionFilter, mFrameCount, layerGroupFilter);
    }

    /**
     * Stops the preview.
     */
    public synchronized void stopAnimation() {
        mAnimating = false;
        if (mPreviewThread != null) {
            mPreviewThread.cancel();
            mPreviewThread = null;
        }
    }

    /**
     * Shows bitmap (e.g. with a new photo filter) in the running preview.
     */
    public synchronized void updateBitmap(Bitmap bitmap) {
        if (mPreviewThread != null) {
            mPreviewThread.updateBitmap(bitmap);
        }
    }

    /**
     * Exports a GIF of durationMs milliseconds at the given quality code (2, 3 or 4); the file path
     * goes to listener.
     */
    public synchronized void startSaveGif(Bitmap bitmap, Mat mask, VideoGPUImageView videoGPUImageView,
                                          OpenCVMotionFilter motionFilter, int quality, long durationMs,
                                          Interfaces.iFileSavedListener listener, GPUVideoLayerGroupFilter layerGroupFilter) {
        mSaveThread = new BrinotoAnimationThread();
        mSaveThread.startSaveGif(bitmap, mask, videoGPUImageView, motionFilter, quality, durationMs, listener,
                mFrameCount, layerGroupFilter);
    }

    /**
     * Exports a GIF of durationSeconds seconds, moving the image only where the one-channel mask
     * (the user's painted mask, as the video export gets it) is nonzero. defaultQuality picks the
     * default GIF quality, otherwise every frame is written.
     */
    public void startSaveGif(Bitmap bitmap, Mat mask, VideoGPUImageView videoGPUImageView, OpenCVMotionFilter motionFilter,
                             int durationSeconds, Interfaces.iFileSavedListener listener,
                             GPUVideoLayerGroupFilter layerGroupFilter, boolean defaultQuality) {
        startSaveGif(bitmap, mask, videoGPUImageView, motionFilter,
                defaultQuality ? GIF_QUALITY_DEFAULT : GIF_QUALITY_FULL, durationSeconds * 1000L, listener,
                layerGroupFilter);
    }

    /**
     * Exports a video of durationMs milliseconds; frames are encoded by the view's recorder, which
     * asks computePresentationTimeNsec() for each frame's time.
     */
    public synchronized void startSaveVideo(Bitmap bitmap, Mat mask, VideoGPUImageView videoGPUImageView,
                                            OpenCVMotionFilter motionFilter, long durationMs,
                                            Interfaces.iFileSavedListener listener, GPUVideoLayerGroupFilter layerGroupFilter) {
        mSaveThread = new BrinotoAnimationThread();
        mSaveThread.startSaveVideo(bitmap, mask, videoGPUImageView, motionFilter, durationMs, listener,
                mFrameCount, layerGroupFilter);
    }

    /**
     * The export's filter, handed to the video encoder; null when no export runs.
     */
    public synchronized GPUVideoLayerGroupFilter getFilter() {
        return mSaveThread != null ? mSaveThread.getFilter() : null;
    }

    /**
     * Presentation time of the export's current frame in ns, or -1 when it is not to be encoded.
     */
    public synchronized long computePresentationTimeNsec() {
        return mSaveThread != null ? mSaveThread.computePresentationTimeNsec() : -1;
    }

    /**
     * Moves the export to its next frame once the current one is encoded.
     */
    public synchronized void incrementFrameCount() {
        if (mSaveThread != null) {
            mSaveThread.incrementFrameCount();
        }
    }
}
