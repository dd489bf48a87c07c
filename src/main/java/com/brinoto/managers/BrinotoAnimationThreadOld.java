/*
 * Runs a looping image-distortion animation that blends two frames of a motion filter at once, and
 * can also encode the same animation to a GIF file or pace it for video recording. initAnimation
 * builds a GPU filter, a mask texture and the original triangle points. Each live tick or save
 * step then calls getFrameMoments for two frame indices, packs one affine matrix per triangle into
 * a float array cached per frame, and hands both arrays and their blend weights to the GPU filter.
 * processFrame then moves the two indices according to the ripple type. A save thread shares
 * mFrame, the frame indices and the caches with the calling thread.
 */
package com.brinoto.managers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.brinoto.constants.Constants;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.login.LoginManager;
import com.brinoto.managers.BrinotoAnimationThread.Transform;
import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.GPUMotionFilter;
import com.brinoto.opengl.GpuUtility;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.videos.AnimatedGIFWriter;
import com.brinoto.videos.BrinoToCountDownTimerThread;

import com.glidebitmappool.GlideBitmapPool;

import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentHashMap;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class BrinotoAnimationThreadOld extends BrinoToCountDownTimerThread {
    private Thread saveThread;
    private boolean mAnimating;
    private boolean mRecording;

    private Bitmap maskBitmap;
    private Mat mMask;
    /**
     * Frame counter at 30 fps, so frame n stands for n*1000/30 ms. It is read by the save thread
     * and advanced by incrementFrameCount or saveGIF.
     */
    private volatile int mFrame = 0;
    private int duration = 10000;
    private int mWidth, mHeight;
    /**
     * The two motion-filter frames blended together. initFrameValues starts them about half a
     * cycle apart, so one fades in while the other fades out.
     */
    private int frameActual1 = 0;
    private int frameActual2 = 0;
    private int frameLength = 0;
    long time1;
    private int repeatCount = 0;
    private int mGIFQuality = 4;
    private OpenCVMotionFilter mMotionFilter;
    private VideoGPUImageView mVideoGPUImageView;
    private Point[] originalPoints, distortedPoints;
    private Transform mTransform1, mTransform2;
    private Bitmap waterMark;
    private Bitmap mOriginalMaskBitmap;
    private Bitmap mOriginalBitmap;
    private GPUMotionFilter gpuMotionFilter;
    /**
     * Per-frame video state: 0 once saveVideo has queued the frame, 1 once processDistortion has
     * set the filter on the view, and 2 once computePresentationTimeNsec has handed out its
     * timestamp.
     */
    private ConcurrentHashMap<Integer, Integer> hashMap;
    /**
     * Packed affine arrays keyed by frame index. initAnimation clears it so a new motion filter
     * never reuses old matrices.
     */
    private ConcurrentHashMap<Integer, float[]> map = new ConcurrentHashMap<>();
    private Interfaces.iFileSavedListener iFileSavedListener;
    private int length;
    private Bitmap mOutputBitmap;
    private MatOfPoint2f matOfPoint2f;
    private int mRippleType = 0;
    private long mDuration = 4000L;
    private boolean isIncreasing = true;

    public BrinotoAnimationThreadOld() {
        super();
    }

    /**
     * Type 0 loops forward: with frameLength 60 and factor 1, an index of 60 steps to 61 and wraps
     * to 1. Type 1 ping-pongs: both indices rise until the first reaches frameLength/2, are pinned
     * at half and full, then both fall until the first reaches 0. Type 2 runs backward and wraps
     * at 0 to frameLength. Other types leave the indices alone. The factor is the step: 1 for live
     * and video, mGIFQuality for GIF.
     */
    private void processFrame(int factor) {
        if (mRippleType == 0) {
            frameActual1 += factor;
            frameActual2 += factor;
            if (frameActual1 > frameLength)
                frameActual1 = 1;
            if (frameActual2 > frameLength)
                frameActual2 = 1;
        } else if (mRippleType == 1) {
            if (isIncreasing) {
                frameActual1 += factor;
                frameActual2 += factor;
                if (frameActual1 >= frameLength / 2) {
                    isIncreasing = false;
                    frameActual1 = frameLength / 2;
                    frameActual2 = frameLength;
                }
            } else {
                frameActual1 -= factor;
                frameActual2 -= factor;
                if (frameActual1 <= 0) {
                    isIncreasing = true;
                    frameActual1 = 0;
                    frameActual2 = frameLength / 2;
                }
            }
        } else if (mRippleType == 2) {
            frameActual1 -= factor;
            frameActual2 -= factor;
            if (frameActual1 <= 0)
                frameActual1 = frameLength;
            if (frameActual2 <= 0)
                frameActual2 = frameLength;
        }
    }

    /**
     * Starting pair for each ripple type; with frameLength 60, type 2 starts at 60 and 30.
     */
    private void initFrameValues() {
        if (mRippleType == 0) {
            frameActual1 = 0;
            frameActual2 = frameLength / 2;
        } else if (mRippleType == 1) {
            frameActual1 = 0;
            frameActual2 = frameLength / 2;
        } else if (mRippleType == 2) {
            frameActual1 = frameLength;
            frameActual2 = frameLength / 2;
        }
    }

    private void saveGif(long duration) {
        // A running save is interrupted and joined first, so two threads never advance mFrame and
        // the frame indices at the same time.
        if (saveThread != null && saveThread.isAlive())
            try {
                saveThread.interrupt();
                saveThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Set here because the boolean constructor of BrinoToRunnable does not store the duration,
        // unlike the long one.
        mDuration = duration;
        saveThread = new Thread(new BrinoToRunnable(true));
        saveThread.start();
    }

    private void saveVideo(long duration) {
        if (saveThread != null && saveThread.isAlive())
            try {
                saveThread.interrupt();
                saveThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        saveThread = new Thread(new BrinoToRunnable(duration));
        saveThread.start();
    }

    /**
     * Performs one save on its own thread. Both constructors reset mFrame to 0 on the calling
     * thread, before the thread starts.
     */
    private class BrinoToRunnable implements Runnable {
        private boolean mGenerateGif = false;
        private int frame = -1;

        BrinoToRunnable(long duration) {
            mDuration = duration;
            mGenerateGif = false;
            hashMap = new ConcurrentHashMap<>();
            mFrame = 0;
            hashMap.clear();
        }

        BrinoToRunnable(boolean generateGif) {
            this.mGenerateGif = generateGif;
            mFrame = 0;
        }

        private String saveGIF() {
            log("********* Starting Save Gif *********");
            AnimatedGIFWriter animatedGIFWriter = new AnimatedGIFWriter(true);
            String outputImagePath = com.brinoto.util.Utils.getTempGifFile().getAbsolutePath();
            FileOutputStream animatedGifEncoder = null;
            // 2 becomes 1 and any other value becomes 2. The result is both the mFrame step and
            // the frame delay in units of 30 ms.
            if (mGIFQuality == 2)
                mGIFQuality = 1;
            else
                mGIFQuality = 2;
            try {
                animatedGifEncoder = new FileOutputStream(outputImagePath);
                animatedGIFWriter.prepareForWrite(animatedGifEncoder, -1, -1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Stops once the elapsed time passes mDuration, or when a newer save interrupts this
            // thread.
            while (!isFinished(mFrame) && !Thread.currentThread().isInterrupted()) {
                log("Encoding frame: " + mFrame + " " + frameActual1 + " " + frameActual2);
                // getDistortedBitmap also advances the frame pair by mGIFQuality.
                Bitmap frame = getDistortedBitmap();
                try {
                    int delayTime = mGIFQuality * 30;
                    animatedGIFWriter.writeFrame(animatedGifEncoder, frame, delayTime);
                    frame.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    frame.recycle();
                    // A failed write returns null, and run then reports onFileSaved(null).
                    return null;
                }
                // Percent done is elapsed ms * 100 / duration. With mFrame 60 and mDuration 4000:
                // 60000/30 = 2000 ms, times 100, divided by 4000 = 50.
                iFileSavedListener.onProgressUpdate((int) ((mFrame * 1000 / 30.0F * 100) / mDuration));
                mFrame += mGIFQuality;
            }
            try {
                animatedGIFWriter.finishWrite(animatedGifEncoder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            log("********* Ending Save Gif *********");
            return outputImagePath;
        }

        private void saveVideo() {
            log("********* Starting Save Video *********");
            // Encodes nothing itself. It loops continuously and acts only when mFrame has changed
            // since its last pass, which incrementFrameCount does from outside. Each new frame is
            // marked 0 before processDistortion may mark it 1.
            while (!isFinished(mFrame) && !Thread.currentThread().isInterrupted()) {
                if (frame != mFrame) {
                    log("Encoding frame: " + mFrame);
                    this.frame = mFrame;
                    hashMap.put(mFrame, 0);
                    processDistortion();
                    iFileSavedListener.onProgressUpdate((int) ((frame * 1000 / 30.0F * 100) / mDuration));
                }
            }
            log("********* Ending Save Video *********");
        }

        public boolean isFinished(int frame) {
            // With mDuration 4000, frame 120 gives 4000.0, which is not finished, and frame 121
            // gives about 4033, which is finished.
            return ((frame * 1000) / 30.0F) > mDuration;
        }

        @Override
        public void run() {
            String outputImagePath = null;
            if (mGenerateGif)
                outputImagePath = saveGIF();
            else
                saveVideo();
            mRecording = false;
            // A save replaced by a newer one reports nothing. The video path always reports a null
            // path.
            if (iFileSavedListener != null && !Thread.currentThread().isInterrupted())
                iFileSavedListener.onFileSaved(outputImagePath);
        }
    }

    /**
     * Live and video path. It sets both transforms, mask bitmaps and blend alphas on the GPU
     * filter, and pushes the filter to the view only while animating or recording. If either
     * transform is null, the filter keeps its previous inputs, but the indices still advance by 1.
     */
    private void processDistortion() {
        System.currentTimeMillis();
        Transform transform1 = getFrameMoments(frameActual1);
        Transform transform2 = getFrameMoments(frameActual2);
        if (transform1 != null && transform2 != null) {
            float alpha1 = getAlpha(frameActual1);
            float alpha2 = getAlpha(frameActual2);
            gpuMotionFilter.setWrapMat(transform1.val, transform2.val, alpha1, alpha2);
            gpuMotionFilter.setBitmap(transform1.bitmap);
            gpuMotionFilter.setLastBitmap(transform2.bitmap);
            if (isRecording()) {
                gpuMotionFilter.setFourthBitmap(waterMark);
            }
            boolean isAnimating = isAnimating() || AnimationController.getInstance().isRecording();
            if (isAnimating && mVideoGPUImageView != null) {
                if (hashMap != null)
                    hashMap.put(mFrame, 1);
                mVideoGPUImageView.setFilter(gpuMotionFilter);
            }
            // mTransform1 and mTransform2 are always assigned together, so checking one covers
            // both. The old pair goes to putBitmap only after the filter holds the new pair.
            if (mTransform1 != null) {
                GlideBitmapPool.putBitmap(mTransform1.bitmap);
                GlideBitmapPool.putBitmap(mTransform2.bitmap);
            }
            mTransform1 = transform1;
            mTransform2 = transform2;
        }
        int factor = 1;
        processFrame(factor);
    }

    /**
     * Returns null when the mask conversion fails. Runs the Delaunay step for the frame, reads the
     * distorted triangle vertices, and for each group of three points maps the distorted triangle
     * onto the original one. Each 2x3 matrix fills two 4-float slots at (row + i*2/3)*4, with 255
     * in the fourth float. For the second triangle (i = 3), the rows land at offsets 8 and 12.
     */
    private Transform getFrameMoments(int frame) {
        mMotionFilter.applyDelaunayForFrame(frame);
        Bitmap maskBitmap = createMaskBitmap(frame);
        if (maskBitmap == null)
            return null;
        // The MatOfPoint2f created in initAnimation is reused for every frame.
        matOfPoint2f.setTo(new Scalar(0));
        mMotionFilter.getDynamicTriangles(matOfPoint2f);
        distortedPoints = matOfPoint2f.toArray();
        matOfPoint2f.release();

        //First check if we have the values already saved.
        float[] arrayList = map.get(frame);
        // Matrices are computed once per frame index per initAnimation, but the mask bitmap is
        // rebuilt on every call.
        if (arrayList == null) {
            arrayList = new float[length * 4];
            // originalPoints is indexed in step with distortedPoints, so both need the same number
            // of points, in groups of three.
            for (int i = 0; i < distortedPoints.length; i += 3) {
                Point pts[] = new Point[3];
                pts[0] = originalPoints[i];
                pts[1] = originalPoints[i + 1];
                pts[2] = originalPoints[i + 2];
                MatOfPoint2f original = new MatOfPoint2f(pts);

                Point pts2[] = new Point[3];
                pts2[0] = distortedPoints[i];
                pts2[1] = distortedPoints[i + 1];
                pts2[2] = distortedPoints[i + 2];
                MatOfPoint2f distorted = new MatOfPoint2f(pts2);

                Mat affineTransform = Imgproc.getAffineTransform(distorted, original);
                for (int row = 0; row < affineTransform.rows(); ++row) {
                    int start = row + i * 2 / 3;
                    start = start * 4;
                    for (int col = 0; col < affineTransform.cols(); ++col) {
                        double[] val;
                        val = affineTransform.get(row, col);
                        if (val != null && val.length > 0)
                            arrayList[start + col] = (float) val[0];
                    }
                    arrayList[start + 3] = 255;
                }
                original.release();
                distorted.release();
                affineTransform.release();
            }
            map.put(frame, arrayList);
        }
        return new Transform(maskBitmap, arrayList);
    }

    /**
     * Offscreen render for GIF frames. It sets up the filter as processDistortion does, then
     * renders it over mOriginalBitmap through GpuUtility and returns a new bitmap, which the
     * caller recycles.
     */
    private Bitmap getDistortedBitmap() {
        Transform transform1 = getFrameMoments(frameActual1);
        Transform transform2 = getFrameMoments(frameActual2);
        boolean hasTransforms = transform1 != null && transform2 != null;
        if (hasTransforms) {
            float alpha1 = getAlpha(frameActual1);
            float alpha2 = getAlpha(frameActual2);
            gpuMotionFilter.setWrapMat(transform1.val, transform2.val, alpha1, alpha2);
            gpuMotionFilter.setBitmap(transform1.bitmap);
            gpuMotionFilter.setLastBitmap(transform2.bitmap);
        }
        if (isRecording()) {
            gpuMotionFilter.setFourthBitmap(waterMark);
        }
        Bitmap bitmap = GpuUtility.getInstance().getBitmapWithFilterApplied(gpuMotionFilter, mOriginalBitmap);
        if (hasTransforms) {
            // The previous pair of mask bitmaps goes back to the pool only after the render has
            // finished with the new pair.
            if (mTransform1 != null) {
                GlideBitmapPool.putBitmap(mTransform1.bitmap);
                GlideBitmapPool.putBitmap(mTransform2.bitmap);
            }
            mTransform1 = transform1;
            mTransform2 = transform2;
        }
        int factor = mGIFQuality;
        processFrame(factor);
        return bitmap;
    }

    /**
     * Triangle weight: 0 at frame 0 and at frameLength, and 1 at half. With frameLength 60, frames
     * 10 and 40 give 10/30 and 20/30, which sum to 1. A frameLength below 2 makes max 0, which
     * gives infinity or NaN rather than an exception.
     */
    public float getAlpha(int frame) {
        float alpha2;
        int max = frameLength / 2;
        alpha2 = frame >= max ? frameLength - frame : frame;
        return (float) alpha2 / max;
    }

    private void initAnimation(int width, int height, Mat mask, OpenCVMotionFilter motionFilter) {
        initAnimation(width, height, mask, motionFilter, false);
    }

    /**
     * Watermarking applies only when both recording and saving. mHeight and mWidth must match the
     * mask Mat, because the mask is rendered into a pooled bitmap of that size.
     */
    private void initAnimation(int width, int height, Mat mask, OpenCVMotionFilter motionFilter, boolean forSaving) {
        this.mHeight = height;
        this.mWidth = width;
        this.mMask = mask;
        this.mMotionFilter = motionFilter;
        // initFrameValues at the end depends on frameLength, which the caller must set before this
        // runs.
        map.clear();

        mRippleType = mMotionFilter.getRippleType();
        mMotionFilter.setFrameLength(frameLength);
        mMotionFilter.applyDelaunayForFrame(0);
        matOfPoint2f = new MatOfPoint2f();
        mMotionFilter.getOriginalTriangles(matOfPoint2f);
        originalPoints = matOfPoint2f.toArray();
        matOfPoint2f.release();

        gpuMotionFilter = new GPUMotionFilter();
        gpuMotionFilter.setHeightWidth(mWidth, mHeight);
        if (isRecording() && forSaving) {
            gpuMotionFilter.enableWaterMark(isWaterMarkEnabled());
            waterMark = com.brinoto.util.Utils.createWaterMark(mWidth, mHeight, true);
            gpuMotionFilter.setFourthBitmap(waterMark);
        }
        if (maskBitmap != null && !maskBitmap.isRecycled())
            maskBitmap.recycle();
        maskBitmap = GlideBitmapPool.getBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Mat bitmapMat;
        bitmapMat = new Mat();
        // Sets every non-zero mask pixel to 255, making the mask binary. This changes the caller's
        // Mat in place.
        mMask.setTo(new Scalar(255), mMask);
        bitmapMat.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(mMask, bitmapMat, Imgproc.COLOR_GRAY2BGRA);
        Utils.matToBitmap(bitmapMat, maskBitmap);
        bitmapMat.release();
        gpuMotionFilter.setFifthBitmap(maskBitmap);

        // originalPoints.length/3 triangles, each with two matrix rows.
        length = gpuMotionFilter.getCount(originalPoints.length / 3 * 2);
        initFrameValues();
    }

    /**
     * Only stores the inputs. The heavy setup happens in onInit.
     */
    public void startAnimation(Bitmap bitmap, Bitmap maskBitmap, VideoGPUImageView videoGPUImageView, OpenCVMotionFilter motionFilter, int frameLength) {
        mVideoGPUImageView = videoGPUImageView;
        mOriginalBitmap = bitmap;
        mOriginalMaskBitmap = maskBitmap;
        mMotionFilter = motionFilter;
        mRippleType = mMotionFilter.getRippleType();
        this.frameLength = frameLength;
        isIncreasing = true;
        startThread();
    }

    /**
     * initAnimation runs on the caller's thread before the save thread starts. The quality is
     * stored after init, and saveGIF then swaps it.
     */
    public void startSaveGif(Bitmap bitmap, Mat mask, VideoGPUImageView videoGPUImageView, OpenCVMotionFilter motionFilter, int quality, long time, Interfaces.iFileSavedListener iFileSavedListener, int frameLength) {
        mOriginalBitmap = bitmap;
        mVideoGPUImageView = videoGPUImageView;
        this.iFileSavedListener = iFileSavedListener;
        this.frameLength = frameLength;
        initAnimation(bitmap.getWidth(), bitmap.getHeight(), mask, motionFilter, true);
        gpuMotionFilter.enableGifMode(true);
        mGIFQuality = quality;
        isIncreasing = true;
        saveGif(time);
    }

    public void startSaveVideo(Bitmap bitmap, Mat mask, VideoGPUImageView videoGPUImageView, OpenCVMotionFilter motionFilter, long time, Interfaces.iFileSavedListener iFileSavedListener, int frameLength) {
        mOriginalBitmap = bitmap;
        mVideoGPUImageView = videoGPUImageView;
        this.iFileSavedListener = iFileSavedListener;
        this.frameLength = frameLength;
        isIncreasing = true;
        initAnimation(bitmap.getWidth(), bitmap.getHeight(), mask, motionFilter);
        saveVideo(time);
    }

    /**
     * Returns a timestamp once for each frame that processDistortion has rendered, and -1
     * otherwise. Frame 45 gives 45000/30 = 1500 ms, or 1.5e9 ns. Frame 1 gives 33 ms, because of
     * integer division. This needs hashMap to exist, which only a video save creates.
     */
    public long computePresentationTimeNsec() {
        if (hashMap.containsKey(mFrame) && hashMap.get(mFrame) == 1) {
            long nanos = mFrame * 1000 / 30 * 1000000L;
            hashMap.put(mFrame, 2);
            return nanos;
        }
        return -1;
    }

    @Override
    public void cancel() {
        mAnimating = false;
        super.cancel();
    }

    public void incrementFrameCount() {
        mFrame++;
    }

    public GPUImageFilter getFilter() {
        return gpuMotionFilter;
    }

    public VideoGPUImageView getVideoGPUImageView() {
        return mVideoGPUImageView;
    }

    private boolean isAnimating() {
        // Both the global controller and this instance's flag must be on; cancel clears only the
        // local flag.
        return AnimationController.getInstance().isAnimating() && mAnimating;
    }

    private boolean isRecording() {
        return AnimationController.getInstance().isRecording();
    }

    private boolean isWaterMarkEnabled() {
        // Watermark only for non-premium users while recording.
        return !LoginManager.getInstance().isPremium() && AnimationController.getInstance().isRecording();
    }


    @Override
    public void onTick() {
        if (!isAnimating())
            return;
        try {
            processDistortion();
            gpuMotionFilter.setIsAnimating(isAnimating());
            time1 = System.currentTimeMillis();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onInit() {
        //First check if metadata already present
        if(mMotionFilter.getMetadata() != null) {
            final RipplePointsManager.RippleInstance rippleInstance = RipplePointsManager.getInstance().getRippleInstanceFor(mOriginalBitmap, mOriginalMaskBitmap, mMotionFilter.getMetadata(), Constants.LOWER_PERMISSIBLE_RESOLUTION_RIPPLE, 1);
            //Create ripple instance and update bitmap
            mOutputBitmap = rippleInstance.getBitmap();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mVideoGPUImageView.setRatio((float) mOutputBitmap.getWidth() / mOutputBitmap.getHeight());
                    mVideoGPUImageView.setImage(mOutputBitmap);
                    mVideoGPUImageView.setFilter(new GPUImageFilter());
                    initAnimation(mOutputBitmap.getWidth(), mOutputBitmap.getHeight(), rippleInstance.getMaskMat(), rippleInstance.getOpenCVMotionFilter());
                    mAnimating = true;
                    AnimationController.getInstance().setAnimating(true);
                    startTimer();
                    log("***** Animation Init Finished " + getThreadId() + " *****");
                }
            });
        }
        else {
            // Without metadata, the mask bitmap is converted once to a single-channel Mat and then
            // reused. This branch neither sets mAnimating nor starts the timer.
            mOutputBitmap = mOriginalBitmap;
            if (mMask == null) {
                mMask = new Mat();
                Utils.bitmapToMat(mOriginalMaskBitmap, mMask);
                Imgproc.cvtColor(mMask, mMask, Imgproc.COLOR_RGBA2GRAY);
            }
            initAnimation(mOutputBitmap.getWidth(), mOutputBitmap.getHeight(), mMask, mMotionFilter);
        }
    }

    @Override
    public void onFinish() {
        // Each finished timer cycle restarts the cycle while the animation is still on.
        if (isAnimating()) {
            repeatCount++;
            log("***** Repeating Animation " + repeatCount + ", " + getThreadId() + " *****");
            repeat();
        }
    }

    public void updateBitmap(Bitmap outputBitmap) {
        // Scales to the current output size so the dimensions given to initAnimation still fit.
        mOutputBitmap = Bitmap.createScaledBitmap(outputBitmap, mOutputBitmap.getWidth(), mOutputBitmap.getHeight(), true);
        mVideoGPUImageView.setImage(mOutputBitmap);
    }

    /**
     * One-channel masks are expanded to BGRA. The result is a pooled bitmap that the caller
     * returns to GlideBitmapPool, or null if the conversion fails.
     */
    private Bitmap createMaskBitmap(int frame) {
        Mat bitmapMat;
        Bitmap maskBitmap = null;
        bitmapMat = new Mat();
        mMotionFilter.getProcessedMaskMat(bitmapMat, frame);

        Bitmap bitmap = GlideBitmapPool.getBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        try {
            if (bitmapMat.channels() == 1) {
                Mat mat2 = new Mat();
                mat2.create(bitmapMat.rows(), bitmapMat.cols(), CvType.CV_8UC4);
                Imgproc.cvtColor(bitmapMat, mat2, Imgproc.COLOR_GRAY2BGRA);
                Utils.matToBitmap(mat2, bitmap);
                mat2.release();
                maskBitmap = bitmap;
            } else {
                Utils.matToBitmap(bitmapMat, bitmap);
                maskBitmap = bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            maskBitmap = null;
        }
        bitmapMat.release();
        return maskBitmap;
    }

    private void log(String msg) {
    }
}
