/*
 * Animates a still image by warping a triangle mesh under a mask, both as a live preview and when
 * saving to a GIF or video. For each frame, the OpenCV motion filter supplies original and
 * distorted triangle vertices. Per-triangle affine matrices are packed into float arrays, cached
 * per frame, and handed to a GPUMotionFilter together with the mask bitmaps of two frames that run
 * half a cycle apart. A handler thread advances the layer-group filter's progress whenever a
 * render is reported. Timer ticks (preview) or a save thread (recording) advance the frame pair.
 * One of the public start methods must set the bitmaps, view and filters before initAnimation
 * builds the triangles and mask that every later step reads.
 */
package com.brinoto.managers;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.brinoto.application.BrinoToApplication;
import com.brinoto.constants.Constants;
import com.brinoto.interfaces.Interfaces;
import com.brinoto.jni.OpenCVMotionFilter;
import com.brinoto.opengl.GPUMotionFilter;
import com.brinoto.opengl.GPUVideoLayerGroupFilter;
import com.brinoto.opengl.GpuUtility;
import com.brinoto.opengl.video.GPUImageOverlayFilter;
import com.brinoto.opengl.video.VideoGPUImageRenderer;
import com.brinoto.opengl.video.VideoGPUImageView;
import com.brinoto.videos.AnimatedGIFWriter;
import com.brinoto.videos.MoviePlayer;
import com.brinoto.videos.BrinoToCountDownTimerThread;
import com.brinoto.videos.SpeedControlCallback;

import com.glidebitmappool.GlideBitmapPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class BrinotoAnimationThread extends BrinoToCountDownTimerThread implements VideoGPUImageRenderer.RenderingListener, SurfaceTexture.OnFrameAvailableListener {

	private OpenCVMotionFilter mMotionFilter;
	private GPUMotionFilter gpuMotionFilter;
	/**
	 * Number of four-float rows the GPU filter expects, taken from getCount on two rows per
	 * triangle; it sizes every cached matrix array.
	 */
	private int length;
	private Bitmap mOriginalBitmap, maskBitmap;
	private Bitmap mOriginalMaskBitmap;
	private GPUVideoLayerGroupFilter videoLayerGroupFilter;
	private MoviePlayer.PlayTask mPlayTask;
	private MatOfPoint2f matOfPoint2f;
	private Point[] originalPoints;
	private Point[] distortedPoints;
	private int duration = 10000;
	/**
	 * Current frames of the two blended waves, kept between 0 and frameLength by processFrame.
	 */
	private int frameActual1 = 0;
	private int frameActual2 = 0;
	private int frameLength = 0;
	private int repeatCount = 0;
	private int mGIFQuality = 4;
	private VideoGPUImageView mVideoGPUImageView;
	/**
	 * Cache of packed matrix arrays keyed by frame; initAnimation clears it because the triangles
	 * change there.
	 */
	private ConcurrentHashMap<Integer, float[]> map = new ConcurrentHashMap<>();
	private int mRippleType = 0;
	long time1;
	/**
	 * Volatile because incrementFrameCount and the GIF loop write it while the save loop polls it.
	 */
	private volatile int mFrame = 0;
	/**
	 * In milliseconds; 8000 selects the first divisor table in startAnimation, and isFinished
	 * compares frame time against it.
	 */
	private long mDuration = 4_000;
	private float frameCount;
	/**
	 * Step added to frameCount per progress update; saveGIF sets it to the GIF frame step.
	 */
	private float increment = 1;
	private boolean isIncreasing = true;
	/**
	 * True while the handler loop runs; distinct from the isAnimating() method, which checks the
	 * controller and mAnimating.
	 */
	private boolean isAnimating = false;
	/**
	 * Progress steps per cycle, since progress is frameCount / divisor.
	 */
	private float divisor = 30.0f;
	private long start;
	private long startTime;
	private boolean mRecording;
	private boolean mAnimating;
	private Thread saveThread;
	private float progress;
	private Handler handler;
	/**
	 * Set by onRendering and cleared after one progress step, so progress advances at most once
	 * per reported render.
	 */
	private boolean render = true;
	/**
	 * Per-frame save state: 0 when encoding starts, 1 once a render was requested, 2 after its
	 * presentation time was handed out.
	 */
	private ConcurrentHashMap<Integer, Integer> hashMap;
	private Interfaces.iFileSavedListener iFileSavedListener;
	private Bitmap mOutputBitmap;
	private Mat mMask;
	private int mWidth;
	private int mHeight;

	private float diff;
	/**
	 * Both the global controller and this thread's mAnimating must be true; cancel clears the
	 * latter.
	 */
	private boolean isAnimating() {
		return AnimationController.getInstance().isAnimating() && mAnimating;
	}

	private boolean isRecording() {
		return AnimationController.getInstance().isRecording();
	}

	private Transform mTransform1;
	private Transform mTransform2;

	/**
	 * Pairs a frame's pooled mask bitmap with its packed matrices; the bitmap goes back to
	 * GlideBitmapPool once a newer pair replaces it.
	 */
	public static class Transform {
		Bitmap bitmap;
		float[] val;

		Transform(Bitmap bitmap, float[] val) {
			this.bitmap = bitmap;
			this.val = val;
		}
	}

	/**
	 * Returns null when the mask bitmap cannot be built, before any triangle data is read for that
	 * frame.
	 */
	private Transform getFrameMoments(int frame) {
		mMotionFilter.applyDelaunayForFrame(frame);

		Bitmap maskBitmap = createMaskBitmap(frame);
		if (maskBitmap == null)
			return null;

		matOfPoint2f.setTo(new Scalar(0));
		mMotionFilter.getDynamicTriangles(matOfPoint2f);
		distortedPoints = matOfPoint2f.toArray();
		matOfPoint2f.release();
		float[] floats = map.get(frame);
		if(floats == null) {
			// Two rows per triangle, four floats per row: three affine coefficients, then 255.
			// Triangle t starts at i = 3t and writes rows 2t and 2t+1, so the second triangle (i =
			// 3) fills floats 8–11 and 12–15.
			floats = new float[length * 4];
			// One affine transform per triangle, mapping the distorted triangle back onto the original one
			for (int i = 0; i < distortedPoints.length - 2; i = i + 3) {
				Point originalPoint1 = originalPoints[i];
				Point originalPoint2 = originalPoints[i + 1];
				Point originalPoint3 = originalPoints[i + 2];

				MatOfPoint2f dest = new MatOfPoint2f(originalPoint1, originalPoint2, originalPoint3);

				Point distortedPoint1 = distortedPoints[i];
				Point distortedPoint2 = distortedPoints[i + 1];
				Point distortedPoint3 = distortedPoints[i + 2];
				MatOfPoint2f src = new MatOfPoint2f(distortedPoint1, distortedPoint2, distortedPoint3);

				Mat m = Imgproc.getAffineTransform(src, dest);
				for (int j = 0; j < m.rows(); j++) {
					int index = (j + (int) (i * 2 / 3)) * 4;
					for (int k = 0; k < m.cols(); k++) {
						double[] doubles = m.get(j, k);
						if (doubles != null && doubles.length > 0) {
							floats[index + k] = (float) doubles[0];
						}
					}
					floats[index + 3] = 255.0f;
				}

				dest.release();
				src.release();
				m.release();
			}
			// Later calls for the same frame reuse these matrices but still build a new mask
			// bitmap.
			map.put(frame, floats);
		}
		return new Transform(maskBitmap, floats);
	}

	/**
	 * Produces one offscreen GIF frame. Unlike processDistortion, it does not check the transforms
	 * for null, so a failed mask surfaces as an exception that saveGIF catches.
	 */
	private Bitmap getDistortedBitmap() {
		Transform transform = getFrameMoments(frameActual1);
		Transform transform2 = getFrameMoments(frameActual2);
		float alpha3;
		float alpha4;
		alpha3 = getAlpha(frameActual1);
		alpha4 = getAlpha(frameActual2);
		gpuMotionFilter.setWrapMat(transform.val, transform2.val, alpha3, alpha4);
		gpuMotionFilter.setBitmap(transform.bitmap);
		gpuMotionFilter.setLastBitmap(transform2.bitmap);
		GPUVideoLayerGroupFilter previousFilter = videoLayerGroupFilter;
		// Each call builds a fresh filter copying mode, speed and tilt from the previous one plus
		// the current progress; the field then points at the new instance, so the next call copies
		// from it.
		videoLayerGroupFilter=new GPUVideoLayerGroupFilter(previousFilter.getAnimationMode());
		videoLayerGroupFilter.setSpeed(previousFilter.getSpeed());
		videoLayerGroupFilter.setProgress(progress);
		videoLayerGroupFilter.setBitmapWidth(mOriginalBitmap.getWidth());
		videoLayerGroupFilter.setBitmapHeight(mOriginalBitmap.getHeight());
		videoLayerGroupFilter.setTilt(previousFilter.getTilt());
		gpuMotionFilter.setIsAnimating(true);
		videoLayerGroupFilter.setMotionFilter(gpuMotionFilter);
		// The caller owns the returned bitmap; saveGIF recycles it after writing.
		Bitmap bitmapWithFilterApplied = GpuUtility.getInstance().getBitmapWithFilterApplied(videoLayerGroupFilter,
				mOriginalBitmap);
		if (mTransform1 != null) {
			GlideBitmapPool.putBitmap(mTransform1.bitmap);
			GlideBitmapPool.putBitmap(mTransform2.bitmap);
		}
		mTransform1 = transform;
		mTransform2 = transform2;
		// Advances the waves by the same step that saveGIF adds to mFrame, keeping them in time.
		processFrame(mGIFQuality);
		// Sets the render flag so the handler loop can apply one progress step before the next GIF
		// frame.
		onRendering(0);
		return bitmapWithFilterApplied;
	}

	/**
	 * Fills a pooled mWidth × mHeight bitmap from the frame's processed mask; a one-channel mask
	 * is expanded to BGRA first. Any exception, such as a size mismatch in matToBitmap, yields
	 * null.
	 */
	private Bitmap createMaskBitmap(int frame) {
		Mat alphaMask = new Mat();
		mMotionFilter.getProcessedMaskMat(alphaMask, frame);
		Bitmap scaledBitmap = GlideBitmapPool.getBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		try {
			if (alphaMask.channels() == 1) {
				Mat finalmask = new Mat();
				finalmask.create(alphaMask.rows(), alphaMask.cols(), CvType.CV_8UC4);
				Imgproc.cvtColor(alphaMask, finalmask, Imgproc.COLOR_GRAY2BGRA);
				Utils.matToBitmap(finalmask, scaledBitmap);
				finalmask.release();
			} else {
				Utils.matToBitmap(alphaMask, scaledBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			scaledBitmap = null;
		}
		alphaMask.release();
		return scaledBitmap;
	}

	/**
	 * Timer event -- advances the distortion while animating.
	 */
	@Override
	public void onTick() {
		// Exceptions are caught so one bad frame does not end the timer.
		if(isAnimating()) {
			try {
				processDistortion();
				gpuMotionFilter.setIsAnimating(isAnimating());
				time1 = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by preview ticks and the video save loop; it updates the GPU filter in place rather
	 * than rendering offscreen.
	 */
	private void processDistortion() {
		Transform transform = getFrameMoments(frameActual1);
		Transform transform2 = getFrameMoments(frameActual2);
		if(transform != null && transform2 != null) {
			float alpha3 = getAlpha(frameActual1);
			float alpha4 = getAlpha(frameActual2);

			gpuMotionFilter.setWrapMat(transform.val, transform2.val, alpha3, alpha4);
			gpuMotionFilter.setBitmap(transform.bitmap);
			gpuMotionFilter.setLastBitmap(transform2.bitmap);

			if (isAnimating() || AnimationController.getInstance().isRecording()) {
				if (mVideoGPUImageView != null) {
					// Marks the frame as render-requested so computePresentationTimeNsec returns
					// its timestamp once.
					if(hashMap != null)
						hashMap.put(mFrame, 1);
					mVideoGPUImageView.requestRender();
				}
			}

			// The previous pair is handed to putBitmap only after the filter has been switched to the
			// new pair.
			if(mTransform1 != null) {
				GlideBitmapPool.putBitmap(mTransform1.bitmap);
				GlideBitmapPool.putBitmap(mTransform2.bitmap);
			}

			mTransform1 = transform;
			mTransform2 = transform2;
		}
		// The frames advance by one even when a mask failed and the filter kept its previous pair.
		processFrame(1);
	}

	public GPUVideoLayerGroupFilter getFilter() {
		return videoLayerGroupFilter;
	}

	public VideoGPUImageView getVideoGPUImageView() {
		return mVideoGPUImageView;
	}

	@Override
	public void onFinish() {
		// When the countdown ends and animation is still on, the timer is restarted through
		// repeat().
		if (isAnimating()) {
			repeatCount++;
			log("***** Repeating Animation " + repeatCount + ", " + getThreadId() + " *****");
			repeat();
		}
	}

	@Override
	public void onInit() {
		// With metadata, the bitmap and mask come from a ripple instance. View updates,
		// initAnimation and startTimer then run on the main thread in that order. Without
		// metadata, the mask bitmap is converted once to a gray Mat, which later inits reuse; no
		// timer is started in this branch.
		if(mMotionFilter.getMetadata() != null) {
			final RipplePointsManager.RippleInstance rippleInstance =
					RipplePointsManager.getInstance()
							.getRippleInstanceFor(mOriginalBitmap, mOriginalMaskBitmap, mMotionFilter.getMetadata(),
									Constants.LOWER_PERMISSIBLE_RESOLUTION_RIPPLE, 1.0f);
			mOutputBitmap = rippleInstance.getBitmap();
			new Handler(Looper.getMainLooper())
					.post(new Runnable() {
						@Override
						public void run() {
							mVideoGPUImageView.setRatio((float) mOutputBitmap.getWidth() / mOutputBitmap.getHeight());
							mVideoGPUImageView.resetImage(mOutputBitmap);
							mVideoGPUImageView.requestRender();
							initAnimation(mOutputBitmap.getWidth(), mOutputBitmap.getHeight(), rippleInstance.getMaskMat(), rippleInstance.getOpenCVMotionFilter());
							mAnimating = true;
							AnimationController.getInstance().setAnimating(true);
							startTimer();
							log("***** Animation Init Finished " + getThreadId() + " *****");
						}
					});
		}
		else {
			mOutputBitmap = mOriginalBitmap;
			if (mMask == null) {
				mMask = new Mat();
				Utils.bitmapToMat(mOriginalMaskBitmap, mMask);
				Imgproc.cvtColor(mMask, mMask, Imgproc.COLOR_RGBA2GRAY);
			}
			initAnimation(mOutputBitmap.getWidth(), mOriginalBitmap.getHeight(), mMask, mMotionFilter);
		}

	}

	private void log(String message) {
	}

	public void updateBitmap(Bitmap newBitmap) {
		// Scales to the current output size so the triangle coordinates set in initAnimation still
		// fit.
		mOutputBitmap = Bitmap.createScaledBitmap(newBitmap, mOutputBitmap.getWidth(), mOutputBitmap.getHeight(), true);
		mVideoGPUImageView.setImage(mOutputBitmap);
	}

	private void initAnimation(int width, int height, Mat mask, OpenCVMotionFilter motionFilter) {
		initAnimation(width, height, mask, motionFilter, false);
	}

	/**
	 * Rebuilds all per-image state: clears the cache, reads the ripple type, triangulates frame 0
	 * to get the original vertices, and builds the mask bitmap the GPU filter keeps as its fifth
	 * input.
	 */
	private void initAnimation(int width, int height, Mat mask, OpenCVMotionFilter motionFilter, boolean GenGif) {
		mHeight = height;
		mWidth = width;
		mMask = mask;
		mMotionFilter = motionFilter;
		map.clear();
		mRippleType = mMotionFilter.getRippleType();
		mMotionFilter.setFrameLength(frameLength);
		mMotionFilter.applyDelaunayForFrame(0);
		matOfPoint2f = new MatOfPoint2f();
		mMotionFilter.getOriginalTriangles(matOfPoint2f);
		originalPoints = matOfPoint2f.toArray();
		matOfPoint2f.release();

		gpuMotionFilter.setHeightWidth(mWidth, mHeight);
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
		}
		maskBitmap = GlideBitmapPool.getBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Mat finalmask = new Mat();
		// Every nonzero mask pixel becomes 255, so the mask is binary before it is expanded to
		// BGRA.
		mask.setTo(new Scalar(255), mask);
		finalmask.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
		Imgproc.cvtColor(mask, finalmask, Imgproc.COLOR_GRAY2BGRA);
		Utils.matToBitmap(finalmask, maskBitmap);
		finalmask.release();
		gpuMotionFilter.setFifthBitmap(maskBitmap);

		length = gpuMotionFilter.getCount((originalPoints.length / 3) * 2);

		// Wave frames are set before the loop starts, because the loop and timer read them at
		// once.
		initFrameValues();

		startAnimation();
	}

	// Starting frames of the two blended waves, by ripple type
	private void initFrameValues() {
		// With frameLength 60, type 2 starts at 60 and 30, while types 0 and 1 start at 0 and 30.
		// Other types keep the previous values.
		switch (mRippleType) {
			case 2:
				frameActual1 = frameLength;
				frameActual2 = frameLength / 2;
				break;
			case 1:
				frameActual1 = 0;
				frameActual2 = frameLength / 2;
				break;
			case 0:
				frameActual1 = 0;
				frameActual2 = frameLength / 2;
				break;
		}
	}

	/**
	 * Starts the progress loop on its own handler thread.
	 */
	private void startAnimation() {

		// A call while the loop already runs returns early, so speed and divisor are not
		// recomputed.
		if (isAnimating)
			return;

		isAnimating = true;
		getFilter().setAnimationValues();
		HandlerThread thread = new HandlerThread("animation");
		thread.start();
		handler = new Handler(thread.getLooper());
		// When recording, the view's listener is cleared; the save loops call onRendering
		// themselves.
		mVideoGPUImageView.setRenderingListener(!mRecording? this : null);
		startTime = System.currentTimeMillis();

		// Speed selects the divisor. For 8000 ms, it is 240 divided by speed, with speed 7 giving
		// 35. Otherwise, speeds 1–8 map to 180, 90, 90, 60, 60, 45, 36 and 30. Any other speed
		// keeps the previous divisor, which starts at 30.
		double divisor2 = getFilter()
				.getSpeed();

		if (mDuration == 8_000) {
			if (divisor2 == 1.0) {
				divisor = 240;
			}
			else if (divisor2 == 2.0) {
				divisor = 120;
			}
			else if (divisor2 == 3.0) {
				divisor = 80;
			}
			else if (divisor2 == 4.0) {
				divisor = 60;
			}
			if (divisor2 == 5.0) {
				divisor = 48;
			}
			else if (divisor2 == 6.0) {
				divisor = 40;
			}
			else if (divisor2 == 7.0) {
				divisor = 35;
			}
			else if (divisor2 == 8.0) {
				divisor = 30;
			}
		}
		else {
			if (divisor2 == 1.0) {
				divisor = 180;
			}
			else if (divisor2 == 2.0 || divisor2 == 3.0) {
				divisor = 90;
			}
			else if (divisor2 == 4.0 || divisor2 == 5.0) {
				divisor = 60;
			}
			else if (divisor2 == 6.0) {
				divisor = 45;
			}
			if (divisor2 == 7.0) {
				divisor = 36;
			}
			else if (divisor2 == 8.0) {
				divisor = 30;
			}
		}

		start = System.currentTimeMillis();
		repeatAnimation();
	}

	/**
	 * Runs every 30 ms on the animation handler thread and reposts itself until animation stops.
	 */
	private void repeatAnimation() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isAnimating && (mRecording || isAnimating())) {
					if (render) {
						updateValues();
						videoLayerGroupFilter
								.setProgress(progress);
						render = false;
					}
					repeatAnimation();
				}
				else {
					// The runnable runs on the animation thread, so this quits that thread's
					// looper. The resets let the next startAnimation begin from progress 0.
					Looper.myLooper().quit();
					mVideoGPUImageView.setRenderingListener(null);
					diff = 0;
					isAnimating = false;
					progress = 0;
					frameCount = 0;
					videoLayerGroupFilter.resetAnimation();
					mVideoGPUImageView.requestRender();


				}
			}
		}, 30);
	}

	/**
	 * With divisor 30, progress reaches exactly 1.0 after 30 steps, which is not > 1. Step 31
	 * gives about 1.03, and the next step resets the count, so a cycle spans 31 steps.
	 */
	private void updateValues() {
		if (progress > 1) {
			cycle++;
			log("Updating " + (System.currentTimeMillis() - start) / 1000f + ", cycle " + cycle);
			start = System.currentTimeMillis();
			progress = 0;
			frameCount = 0;
		}
		frameCount += increment;
		progress = frameCount / divisor;
		startTime = System.currentTimeMillis();
		diff = 0;
	}

	/**
	 * Interrupts and joins any running save thread first, so at most one video save loop runs. The
	 * runnable's constructor sets mDuration and resets mFrame on this calling thread.
	 */
	private void saveVideo(long mDuration) {
		if (saveThread != null && saveThread.isAlive()) {
			try {
				saveThread.interrupt();
				saveThread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		saveThread = new Thread(new BrinoToRunnable(mDuration));
		saveThread.start();
	}

	/**
	 * The previous thread is interrupted but not awaited before the new one starts.
	 */
	private void saveGif(long mDuration) {
		if (saveThread != null && saveThread.isAlive()) {
			try {
				saveThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.mDuration = mDuration;
		saveThread = new Thread(new BrinoToRunnable(true));
		saveThread.start();

	}

	@Override
	public void cancel() {
		// Clearing mAnimating makes isAnimating() false, which stops ticks, repeats and the
		// handler loop.
		mAnimating = false;
		super.cancel();
	}

	/**
	 * Starts the live preview of bitmap, masked by maskBitmap, in videoGPUImageView: the motion
	 * filter drives a new GPUMotionFilter that becomes layerGroupFilter's motion layer; the first
	 * frame is set up on the main thread (onInit), then the timer runs until cancel().
	 */
	public void startAnimation(Bitmap bitmap, Bitmap maskBitmap, VideoGPUImageView videoGPUImageView, OpenCVMotionFilter motionFilter, int mFrameLength, GPUVideoLayerGroupFilter layerGroupFilter) {
		this.mOriginalBitmap = bitmap;
		this.mOriginalMaskBitmap = maskBitmap;
		this.mVideoGPUImageView = videoGPUImageView;
		this.mMotionFilter = motionFilter;
		frameLength = mFrameLength;
		isIncreasing = true;
		mRecording = false;
		videoLayerGroupFilter = layerGroupFilter;
		gpuMotionFilter = new GPUMotionFilter();
		videoLayerGroupFilter.setMotionFilter(gpuMotionFilter);
		startThread();
	}

	/**
	 * Copies mode, speed, tilt and size into a new filter, leaving the preview filter untouched,
	 * and enables GIF mode on a new GPU filter.
	 */
	public void startSaveGif(Bitmap mOriginalBitmap, Mat mOriginalMaskBitmap, VideoGPUImageView mVideoGPUImageView, OpenCVMotionFilter mOpenCVMotionFilter, int gifQuality, long mDuration, Interfaces.iFileSavedListener iFileSavedListener, int mFrameLength, GPUVideoLayerGroupFilter gpuVideoLayerGroupFilter) {
		this.mOriginalBitmap = mOriginalBitmap;
		this.mVideoGPUImageView = mVideoGPUImageView;
		this.iFileSavedListener = iFileSavedListener;
		frameLength = mFrameLength;
		mRecording = true;
		videoLayerGroupFilter = new GPUVideoLayerGroupFilter(gpuVideoLayerGroupFilter.getAnimationMode());
		videoLayerGroupFilter.setSpeed(gpuVideoLayerGroupFilter.getSpeed());
		videoLayerGroupFilter.setBitmapWidth(this.mOriginalBitmap.getWidth());
		videoLayerGroupFilter.setBitmapHeight(this.mOriginalBitmap.getHeight());
		videoLayerGroupFilter.setTilt(gpuVideoLayerGroupFilter.getTilt());
		gpuMotionFilter = new GPUMotionFilter();
		videoLayerGroupFilter.setMotionFilter(gpuMotionFilter);
		gpuMotionFilter.enableGifMode(true);
		mGIFQuality = gifQuality;
		hashMap = new ConcurrentHashMap<>();
		hashMap.clear();
		isIncreasing = true;
		// The writer thread reads the motion filter, triangles and mask that initAnimation sets, so
		// it starts after them; initAnimation reads the duration.
		this.mDuration = mDuration;
		initAnimation(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), mOriginalMaskBitmap, mOpenCVMotionFilter, true);
		saveGif(mDuration);
	}

	/**
	 * Copies the preview filter's settings into a new filter. Saving starts either once each
	 * overlay video is ready, or at once when there are none.
	 */
	public void startSaveVideo(Bitmap mOriginalBitmap, Mat mOriginalMaskBitmap, VideoGPUImageView mVideoGPUImageView, OpenCVMotionFilter mOpenCVMotionFilter, long mDuration, Interfaces.iFileSavedListener iFileSavedListener, int mFrameLength, GPUVideoLayerGroupFilter gpuVideoLayerGroupFilter) {
		this.mOriginalBitmap = mOriginalBitmap;
		this.mVideoGPUImageView = mVideoGPUImageView;
		this.iFileSavedListener = iFileSavedListener;
		frameLength = mFrameLength;
		isIncreasing = true;
		mRecording = true;
		videoLayerGroupFilter = new GPUVideoLayerGroupFilter();
		videoLayerGroupFilter.setAnimationMode(gpuVideoLayerGroupFilter.getAnimationMode());
		videoLayerGroupFilter.setSpeed(gpuVideoLayerGroupFilter.getSpeed());
		videoLayerGroupFilter.setBitmapWidth(this.mOriginalBitmap.getWidth());
		videoLayerGroupFilter.setBitmapHeight(this.mOriginalBitmap.getHeight());
		videoLayerGroupFilter.setTilt(gpuVideoLayerGroupFilter.getTilt());
		gpuMotionFilter = new GPUMotionFilter();
		videoLayerGroupFilter.setMotionFilter(gpuMotionFilter);
		hashMap = new ConcurrentHashMap<>();
		hashMap.clear();

		// Each overlay is recreated from its video path. When a layer is generated, a MoviePlayer
		// decodes into its surface texture, whose frames call onFrameAvailable. saveVideo runs per
		// overlay, and each call interrupts and joins the previous save thread.
		if (gpuVideoLayerGroupFilter.isOverlayAdded()) {
			for (final GPUImageOverlayFilter.VideoLayer videoLayer : gpuVideoLayerGroupFilter.getOverlayLayer()) {
				final GPUImageOverlayFilter.VideoLayer overlayLayer1 = videoLayerGroupFilter.createAndVerifyLayer(BrinoToApplication.getInstance(), videoLayer.mVideoPath);
				overlayLayer1.mSelectedIndex = videoLayer.mSelectedIndex;
				overlayLayer1.mSelectedGroupIndex = videoLayer.mSelectedGroupIndex;
				videoLayerGroupFilter.addOverlayLayer(overlayLayer1, new GPUImageOverlayFilter.LayerGeneratedListener() {
					@Override
					public void onLayerGenerated(GPUImageOverlayFilter.VideoLayer layer) {
						overlayLayer1.mSurfaceTexture.setOnFrameAvailableListener(BrinotoAnimationThread.this);
						try {
							Surface surface = new Surface(overlayLayer1.mSurfaceTexture);
							File file = new File(layer.mVideoPath);
							String videoPath = layer.mVideoPath;

							MoviePlayer moviePlayer = null;
							try {
								moviePlayer = new MoviePlayer(
										file, videoPath, surface, new SpeedControlCallback());
							} catch (IOException ioe) {
								Log.e(" RIPPLE", "Unable to play movie", ioe);
								// On failure, the surface is released and this layer starts no
								// save.
								surface.release();
								return;
							}

							mPlayTask = new MoviePlayer.PlayTask(moviePlayer, new MoviePlayer.PlayerFeedback() {
								@Override
								public void playbackStopped() {

								}
							});

							overlayLayer1.textureView = layer.textureView;
							overlayLayer1.blendMode = layer.blendMode;
							overlayLayer1.mStrength = layer.mStrength;
							videoLayerGroupFilter.updateLayer();
							mPlayTask.execute();
							saveVideo(mDuration);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		mVideoGPUImageView.setFilter(getFilter());
		// initAnimation reads the duration, so it is set before the save thread's runnable sets it.
		this.mDuration = mDuration;
		initAnimation(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), mOriginalMaskBitmap, mOpenCVMotionFilter);
		if (!gpuVideoLayerGroupFilter.isOverlayAdded()) {
			saveVideo(mDuration);
		}
	}

	private class BrinoToRunnable implements Runnable {

		/**
		 * True selects saveGIF; false selects saveVideo.
		 */
		private boolean mGenerateGif;
		private int frame = -1;

		/**
		 * Both constructors reset mFrame on the constructing thread, before the save thread
		 * starts.
		 */
		BrinoToRunnable(long mDuration) {
			BrinotoAnimationThread.this.mDuration = mDuration;
			mGenerateGif = false;
			mFrame = 0;
		}

		BrinoToRunnable(boolean generateGif) {
			mGenerateGif = generateGif;
			mFrame = 0;
		}

		@Override
		public void run() {
			String path = null;
			if (mGenerateGif) {
				path = saveGIF();
			}
			else {
				saveVideo();
			}
			// An interrupted save returns without clearing mRecording or notifying the listener.
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			mRecording = false;
			if (iFileSavedListener != null) {
				// The path is null for video saves.
				iFileSavedListener.onFileSaved(path);
			}
		}

		/**
		 * At 30 frames per second with mDuration 4000, frame 120 is exactly 4000 ms and not
		 * finished, while frame 121 is about 4033 ms and finished, so frames 0–120 are processed.
		 */
		public boolean isFinished(int mFrame) {
			return mFrame * 1000 / 30f > mDuration;
		}

		private void saveVideo() {
			log("********* Starting Save Video *********");
			if(mPlayTask != null) {
				// Busy-waits until the overlay decoder is ready, leaving early on interrupt.
				while (!mPlayTask.isDecoderReady() && !Thread.currentThread().isInterrupted()) {
				}
			}
			videoLayerGroupFilter.setPrepared(true);

			while (!isFinished(mFrame) && !Thread.currentThread().isInterrupted()) {
				// Work happens only when mFrame has changed through incrementFrameCount; otherwise
				// the loop spins.
				if(frame != mFrame) {
					if (mPlayTask != null) {
						mPlayTask.incrementFrameCount();
					}
					log("Encoding frame: " + mFrame + ", " + frameCount);
					frame = mFrame;
					hashMap.put(mFrame, 0);
					try {
						processDistortion();
					} catch (Exception e) {
						e.printStackTrace();
					}
					BrinotoAnimationThread.this.onRendering(0);
					// Percent done: with mDuration 4000, frame 60 is 2000 ms, giving 50.
					iFileSavedListener.onProgressUpdate((int) (frame * 1000 / 30f * 100 / mDuration));
				}
			}

			if(mPlayTask != null && !Thread.currentThread().isInterrupted())
				mPlayTask.requestStop();

			log("********* Ending Save Video *********");
		}

		private String saveGIF() {
			log("********* Starting Save Gif *********");
			AnimatedGIFWriter animatedGIFWriter = new AnimatedGIFWriter(true);
			File destFile = com.brinoto.util.Utils.getTempGifFile();
			// Quality 2 becomes a step of 1, and any other value a step of 2; the default 4 gives
			// 2.
			if (mGIFQuality == 2)
				mGIFQuality = 1;
			else
				mGIFQuality = 2;
			increment = mGIFQuality;
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(destFile.getAbsolutePath());
				animatedGIFWriter.prepareForWrite(outputStream, -1, -1);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			if(mPlayTask != null) {
				// This wait does not check for interrupts.
				while (!mPlayTask.isDecoderReady()) {
					log("mPlayTask isDecoderReady false");
				}
			}

			while (!isFinished(mFrame)) {
				log("Encoding frame: " + mFrame + " " + frameActual1 + " " + frameActual2);
				if (mPlayTask != null) {
					mPlayTask.incrementFrameCount();
				}
				try {
					Bitmap bitmap1 = getDistortedBitmap();
					// The last argument is the frame step times 30, so a step of 2 passes 60.
					animatedGIFWriter.writeFrame(outputStream, bitmap1, mGIFQuality * 30);
					bitmap1.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}

				iFileSavedListener.onProgressUpdate((int) (mFrame * 1000 / 30f * 100 / mDuration));
				// mFrame advances by the step, matching the processFrame step in
				// getDistortedBitmap.
				mFrame += mGIFQuality;
			}

			if(mPlayTask != null)
				mPlayTask.requestStop();

			try {
				animatedGIFWriter.finishWrite(outputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			log("********* Ending Save Gif *********");
			return destFile.getAbsolutePath();
		}
	}

	public void incrementFrameCount() {
		mFrame++;
	}

	/**
	 * Triangle ramp over the cycle. With frameLength 60, temp is 30: frame 10 gives 0.33, frame 30
	 * gives 1, and frame 45 maps to 15, giving 0.5. With frameLength below 2, temp is 0, and the
	 * float division yields infinity or NaN rather than throwing.
	 */
	public float getAlpha(int frame) {
		int temp = frameLength / 2;
		if (frame >= temp) {
			frame = frameLength - frame;
		}

		float alpha = frame / (float) temp;
		return alpha;
	}

	// Advances the two wave frames by the given step, by ripple type
	private void processFrame(int diff) {

		switch (mRippleType) {
			case 2:
				frameActual1 -= diff;
				frameActual2 -= diff;
				if (frameActual1 <= 0) {
					frameActual1 = frameLength;
				}
				if (frameActual2 <= 0) {
					frameActual2 = frameLength;
				}
				break;
			case 1:
				if (isIncreasing) {
					frameActual1 += diff;
					frameActual2 += diff;
					if (frameActual1 >= frameLength / 2) {
						isIncreasing = false;
						frameActual1 = frameLength / 2;
						frameActual2 = frameLength;
					}
				}
				else {
					frameActual1 -= diff;
					frameActual2 -= diff;
					if (frameActual1 <= 0) {
						isIncreasing = true;
						frameActual1 = 0;
						frameActual2 = frameLength / 2;
					}
				}
				break;
			case 0:
				frameActual1 += diff;
				frameActual2 += diff;
				if (frameActual1 > frameLength) {
					frameActual1 = 1;
				}
				if (frameActual2 > frameLength) {
					frameActual2 = 1;
				}
				break;
		}
	}

	private int cycle;

	@Override
	public void onRendering(long timestamp) {
		if (isAnimating) {

			diff = (System.currentTimeMillis() - startTime) / 1000.0f;

			render = true;
		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Video blending is enabled once an overlay frame arrives, and only when overlays exist.
		if(videoLayerGroupFilter.isOverlayAdded()) {
			mVideoGPUImageView.enableVideoBlend(true);
		}
	}

	/**
	 * Returns a timestamp only for a frame marked 1 and marks it 2, so each frame gets one
	 * timestamp. For example, frame 30 gives 1000 ms, or 1,000,000,000 ns. Any other state returns
	 * -1.
	 */
	public long computePresentationTimeNsec() {
		if (hashMap.containsKey(mFrame) && hashMap.get(mFrame) == 1) {
			hashMap.put(mFrame, 2);
			return (long) (mFrame * 1000 / 30f) * 1000000L;
		}
		return -1;
	}
}
