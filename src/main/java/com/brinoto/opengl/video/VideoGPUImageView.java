/*
 * Shows a video or image frame through a GLSurfaceView driven by a VideoGPUImage, which receives
 * almost every setter call, and adds pinch zoom, one-finger panning and still capture on top.
 * Touch events feed a ScaleGestureDetector and a drag tracker that share the scale and translation
 * fields, and both push their result through setImageScaleAndTranslation before requesting a
 * render. onMeasure optionally fits an aspect ratio. capture() renders the current bitmap
 * offscreen with a separate renderer. capture(int, int) forces the surface to a given size through
 * mForceSize, waits for a layout pass and a GL frame, reads the pixels with capture1, then
 * restores the layout. SaveTask runs one of these captures on a background thread and writes the
 * result under the public Pictures directory.
 */
package com.brinoto.opengl.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brinoto.opengl.GPUImage;
import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.GPUImageRenderer;
import com.brinoto.opengl.PixelBuffer;
import com.brinoto.opengl.Rotation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.concurrent.Semaphore;

public class VideoGPUImageView extends FrameLayout implements View.OnTouchListener {

    private VideoGPUImage mGPUImage;
    private GLSurfaceView mGLSurfaceView;
    /**
     * When non-null, GPUImageGLSurfaceView measures itself to exactly this size, ignoring its
     * parent; capture(int, int) sets it and clears it once the pixels are read.
     */
    public Size mForceSize = null;
    /**
     * Target width-to-height ratio; 0 disables the aspect fitting in onMeasure.
     */
    private float mRatio = 0.0f;
    /**
     * One-shot filter for the next capture(): it is used in place of mFilter and then cleared.
     */
    private GPUImageFilter mSaveFilter;
    private GPUImageFilter mFilter;
    private boolean mEnableZoom = true;
    /**
     * Pan offset committed at the end of each drag, in normalized units where 2 spans the full
     * view width or height.
     */
    private float mAccumulatedX = 0;
    private float mAccumulatedY = 0;
    /**
     * Pinch scale; onScale pins it at 4 and onScaleEnd raises it back to 1 if a pinch leaves it
     * lower.
     */
    private float mCurrentScale = 1.0f;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Cleared while a second pointer is down, so the remaining finger does not pan until a new
     * touch starts.
     */
    private boolean isDragInProgress = false;
    private PointF mLastDrawPoint = new PointF(0f, 0f);
    /**
     * Pointer that started the gesture; only its movement pans the image.
     */
    private int mFirstPointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Offset computed during the current drag; it becomes the accumulated offset on ACTION_UP.
     */
    private float mCurrentX = 0;
    private float mCurrentY = 0;

    /**
     * mViewWidth/mViewHeight normalize drag distances; mWidth/mHeight are the ratio-fitted size,
     * set only in complete-view mode with a nonzero ratio.
     */
    private int mViewWidth, mViewHeight, mWidth, mHeight;
    /**
     * True keeps the view at its full measured size and only records the fitted size; false
     * shrinks the view itself to the ratio.
     */
    private boolean isCompleteViewOccupied = true;

    public VideoGPUImageView(Context context) {
        super(context);
        init(context, null);
    }

    public VideoGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // The surface view is child 0; capture(int, int) later adds a LoadingView as child 1 and
        // removes it by that index.
        mGLSurfaceView = new GPUImageGLSurfaceView(context, attrs);
        addView(mGLSurfaceView);

        mGPUImage = new VideoGPUImage(getContext());
        mGPUImage.setGLSurfaceView(mGLSurfaceView);
        setWillNotDraw(false);

        // The view listens to its own touches, so zoom and pan are live as soon as it is
        // constructed.
        setOnTouchListener(this);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    /**
     * Sets the scale type of bitmap to be resized
     *
     * @param scaleType CENTER_INSIDE, CENTER_CROP
     */
    public void setScaleType(final VideoGPUImage.ScaleType scaleType) {
        mGPUImage.setScaleType(scaleType);
    }

    /**
     * Sets the rotation of the displayed image
     *
     * @param rotation
     */
    public void setRotation(final Rotation rotation) {
        // Rotation only shows after a new frame is drawn, hence the explicit render request.
        mGPUImage.setRotation(rotation);
        requestRender();
    }

    /**
     * Sets the background color
     *
     * @param red red color value
     * @param green green color value
     * @param blue blue color value
     */
    public void setBackgroundColor(float red, float green, float blue) {
        mGPUImage.setBackgroundColor(red, green, blue);
    }

    public void refreshLayout() {
        mGLSurfaceView.requestLayout();

    }

    /**
     * Example: specs 1080x1920 with ratio 0.75 give 1080 / 0.75 = 1440 < 1920, so the fit is
     * 1080x1440; specs 1080x1200 give 1440 >= 1200, so the width becomes round(1200 * 0.75) = 900.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isCompleteViewOccupied) {
            mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
            mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (mRatio != 0) {
                int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

                if (measuredWidth / mRatio < measuredHeight) {
                    measuredHeight = Math.round(measuredWidth / mRatio);
                } else {
                    measuredWidth = Math.round(measuredHeight * mRatio);
                }
                mWidth = measuredWidth;
                mHeight = measuredHeight;
            }
            // In this mode the original specs are passed on, so the fitted size is only recorded,
            // not applied.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (mRatio != 0) {
                int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

                if (measuredWidth / mRatio < measuredHeight) {
                    measuredHeight = Math.round(measuredWidth / mRatio);
                } else {
                    measuredWidth = Math.round(measuredHeight * mRatio);
                }
                // EXACTLY specs force the fitted size onto the layout and its children.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
                mViewWidth = measuredWidth;
                mViewHeight = measuredHeight;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // Without a ratio, mViewWidth and mViewHeight keep their earlier values, which the
                // drag math divides by.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Forward the host's lifecycle here, because GLSurfaceView needs onPause and onResume to
     * release and recreate its GL context.
     */
    public void onPause() {
        mGLSurfaceView.onPause();
    }

    public void onResume() {
        mGLSurfaceView.onResume();
    }

    /**
     * Sets the filter which should be applied to bitmap
     *
     * @param filter
     */
    public void setFilter(final GPUImageFilter filter) {
        mFilter = filter;
        mGPUImage.setFilter(filter);
    }

    public void setVideoFilter(final GPUImageOverlayFilter filter) {
        // mFilter is the filter capture() renders with when no save filter is pending.
        mFilter = filter;
        mGPUImage.setVideoFilter(filter);
    }

    /**
     * The filter is held until the next capture() and then dropped.
     */
    public void updateSaveFilter(final GPUImageFilter filter) {
        mSaveFilter = filter;
    }

    /**
     * Sets the image on which the filter should be applied
     *
     * @param bitmap the new image
     */
    public void setImage(final Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
    }

    public void setImage(final File file) {
        mGPUImage.setImage(file);
    }

    public void setImage(final Uri uri) {
        mGPUImage.setImage(uri);
    }

    public void setImage(final Uri uri, final VideoGPUImage.OnImageLoadedListener listener) {
        mGPUImage.setImage(uri, listener);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
        // Re-measures the surface for the new ratio and discards the image held by the GPU image.
        mGLSurfaceView.requestLayout();
        mGPUImage.deleteImage();
    }

    /**
     * Resets the image on which the filter should be applied
     *
     * @param bitmap the new image
     */
    public void resetImage(final Bitmap bitmap) {
        mGPUImage.resetImage(bitmap);
    }

    public void clearImage() {
        mGPUImage.clearImage();
    }

    /**
     * Reports the GL surface size as tracked by the GPU image, unlike getSurfaceWidth, which
     * returns the ratio-fitted size from onMeasure.
     */
    public int getSurfaceViewWidth() {
        return mGPUImage.getSurfaceWidth();
    }

    public int getSurfaceViewHeight() {
        return mGPUImage.getSurfaceHeight();
    }
    public int getSurfaceWidth() {
        return mWidth;
    }

    public int getSurfaceHeight() {
        return mHeight;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public GPUImageFilter getFilter() {
        return mFilter;
    }

    public VideoGPUImage getGPUImage() {
        return mGPUImage;
    }

    public void setRotateAndScaleTexture(float rotation, float scale) {
        mGPUImage.setRotateAndScaleTexture(rotation, scale);
    }

    /**
     * Scale and pan are reset whether zoom is being turned on or off; the shown frame is reset
     * only when zoom is turned off.
     */
    public void enableZoom(boolean enable) {
        mAccumulatedX = 0;
        mAccumulatedY = 0;
        mCurrentX = 0;
        mCurrentY = 0;

        // Resetting the scale to 1 means the next drag is ignored until the user pinches in again.
        mCurrentScale = 1.0f;
        mCurrentScale = 1.0f;
        if (!enable) {
            mGPUImage.resetZoomEffect();
            requestRender();
        }

        mEnableZoom = enable;
    }

    public void enableCompleteView(boolean isEnable) {
        isCompleteViewOccupied = isEnable;
    }

    public void enableVideoBlend(boolean enable) {
        mGPUImage.enableVideoBlendMode(enable);
    }

    public void enableRecording(boolean isRecording) {
        mGPUImage.enableRecording(isRecording);
    }

    public void setImageScaleAndTranslation(float scale, float translationX, float translationY) {
        mGPUImage.setImageScaleAndTranslation(scale, translationX, translationY);
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        // Touches are consumed even with zoom off, so they never reach views underneath.
        if (!mEnableZoom)
            return true;

        // The scale detector sees every event before the switch, including the moves that return
        // early below.
        mScaleGestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                isDragInProgress = true;
                int pointerIndex = event.getActionIndex();
                mLastDrawPoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
                mFirstPointerId = event.getPointerId(pointerIndex);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                isDragInProgress = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isDragInProgress)
                    break;

                // Moves with several fingers belong to the pinch, not to panning.
                if (event.getPointerCount() > 1)
                    return true;
                // Panning only happens while zoomed in beyond 1x.
                if (mCurrentScale <= 1.0f)
                    break;
                int pointerIndex = event.findPointerIndex(mFirstPointerId);
                int pointerIndexNew = event.getActionIndex();
                // The move is applied only when the tracked pointer's index matches the event's
                // action index.
                if (pointerIndexNew != pointerIndex)
                    return true;

                int pointerX = (int) event.getX(pointerIndex);
                int pointerY = (int) event.getY(pointerIndex);
                float dx = pointerX - mLastDrawPoint.x;
                // Positive when the finger moves up, the opposite of the screen's y direction.
                float dy = mLastDrawPoint.y - pointerY;

                // mLastDrawPoint is set only on ACTION_DOWN, so dx is the total drag since the
                // touch began, and it is added to the committed offset rather than to mCurrentX.
                // Example: a 270 px drag on a 1080 px wide view adds 2 * 270 / 1080 = 0.5.
                mCurrentX = mAccumulatedX + 2f * dx / mViewWidth;
                mCurrentY = mAccumulatedY + 2 * dy / mViewHeight;
                setImageScaleAndTranslation(mCurrentScale, mCurrentX, mCurrentY);
                requestRender();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                isDragInProgress = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isDragInProgress) {
                    mAccumulatedX = mCurrentX;
                    mAccumulatedY = mCurrentY;
                }
                // The flag is set to true again so that the next gesture starts out able to drag.
                isDragInProgress = true;
                break;
            default:
                break;
        }

        return true;
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: 3.8 * 1.1 = 4.18, which is pinned to 4 without a new render; below 4 the
            // image rescales around the committed pan offset.
            mCurrentScale *= detector.getScaleFactor();
            if (mCurrentScale < 4.0f) {
                setImageScaleAndTranslation(mCurrentScale, mAccumulatedX, mAccumulatedY);
                requestRender();
            } else {
                mCurrentScale = 4f;
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // A pinch that ends below 1x snaps back to 1x and also drops the pan, re-centering the
            // image.
            if (mCurrentScale < 1.0f) {
                mCurrentScale = 1.0f;
                mAccumulatedX = 0;
                mAccumulatedY = 0;
                setImageScaleAndTranslation(mCurrentScale, 0, 0);
            } else {
                setImageScaleAndTranslation(mCurrentScale, mAccumulatedX, mAccumulatedY);
            }
            requestRender();
        }
    }

    public void setRecorderListener(VideoGPUImageRenderer.OnRecordingConfigureListener listener) {
        mGPUImage.setRecorderListener(listener);
    }

    public void setRenderingListener(VideoGPUImageRenderer.RenderingListener renderingListener) {
        mGPUImage.setRenderingListener(renderingListener);
    }

    /**
     * Request the underlying GLSurfaceView to call its renderer
     */
    public void requestRender() {
        mGLSurfaceView.requestRender();
    }

    /**
     * Saves at the size capture() renders, the GPU image's scaled bitmap size, and calls the
     * listener before and after the save.
     */
    public void saveToPictures(String folderName, String fileName, OnPictureSavedListener listener, boolean isPng) {
        new SaveTask(folderName, fileName, listener, isPng).execute(new Void[0]);
    }

    public void saveToPictures(String folderName, String fileName, int width, int height,
            OnPictureSavedListener listener, boolean isPng) {
        // Saves at the given size via capture(int, int), which resizes the on-screen surface for a
        // moment.
        new SaveTask(folderName, fileName, width, height, listener, isPng).execute(new Void[0]);
    }

    /**
     * Callbacks for saving a picture to the gallery.
     */
    public interface OnPictureSavedListener {
        void onPictureSaveStarted();

        void onPictureSaved(Uri uri);
    }

    /**
     * Size the surface is forced to while capturing.
     */
    public static class Size {
        int width;
        int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, Void> {

        private boolean mIsPng = false;
        private final String mFolderName;
        private final String mFileName;
        private final int mWidth;
        private final int mHeight;
        private final OnPictureSavedListener mListener;
        private final Handler mHandler;

        public SaveTask(String folderName, String fileName, OnPictureSavedListener listener, boolean isPng) {
            this(folderName, fileName, 0, 0, listener, isPng);
        }

        public SaveTask(String folderName, String fileName, int imageWidth, int imageHeight, OnPictureSavedListener listener, boolean isPng) {
            mFolderName = folderName;
            mFileName = fileName;
            mWidth = imageWidth;
            mHeight = imageHeight;
            mIsPng = isPng;
            mListener = listener;
            // A Handler made with no Looper uses the constructing thread's Looper, so listener
            // callbacks run on the thread that called saveToPictures, not on the scanner or
            // background thread.
            mHandler = new Handler();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Bitmap result = null;
                // A zero width selects the unsized capture(); the height is not checked.
                if (mWidth != 0) {
                    result = capture(mWidth, mHeight);
                } else {
                    result = capture();
                }

                saveImage(mFolderName, mFileName, result, mIsPng);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // only an InterruptedException rethrown by capture(int, int) gets here
                e.printStackTrace();
            }
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onPictureSaveStarted();
            }
        }

        private void saveImage(String folderName, String fileName, Bitmap image, boolean isPng) {
            try {
                File path =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // Example: folder "Filters" and name "shot" with isPng true give
                // Pictures/Filters/shot.png.
                File file = new File(path, folderName + "/" + fileName + (isPng ? ".png" : ".jpg"));
                // Creates the folder if needed; existing folders are left as they are.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // The quality of 100 only affects JPEG, because PNG is lossless.
                    image.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100,
                            out);
                } finally {
                    // The stream is closed even when compress throws.
                    out.close();
                }
                // The media scan registers the file and supplies the content Uri passed to
                // onPictureSaved.
                MediaScannerConnection.scanFile(getContext(), new String[] {
                        file.toString()
                }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, final Uri uri) {
                        if (mListener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onPictureSaved(uri);
                                }
                            });
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure the listener still receives a callback, with a null Uri.
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onPictureSaved(null);
                        }
                    });
                }
            }
        }
    }

    /**
     * Gets the current displayed bitmap and returns it as bitmap
     *
     * @return current output as bitmap
     */
    public Bitmap capture() {
        GPUImageRenderer renderer;

        // Uses a separate renderer and an offscreen PixelBuffer, so the visible surface and its
        // zoom state do not affect the output.
        if (mSaveFilter == null) {
            renderer = new GPUImageRenderer(mFilter);
        } else {
            renderer = new GPUImageRenderer(mSaveFilter);
            mSaveFilter = null;
        }

        // The rotation is reset to NORMAL while the renderer's own flip flags are kept.
        renderer.setRotation(Rotation.NORMAL, renderer.isFlippedHorizontally(),
                renderer.isFlippedVertically());
        renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        PixelBuffer buffer =
                new PixelBuffer(mGPUImage.getScaledBitmapWidth(), mGPUImage.getScaledBitmapHeight());
        buffer.setRenderer(renderer);
        renderer.setImageBitmap(mGPUImage.getCurrentBitmap(), false);
        Bitmap result = buffer.getBitmap();
        // The renderer's image and the offscreen buffer are released once the pixels are copied
        // out.
        renderer.deleteImage();
        buffer.destroy();

        return result;
    }

    /**
     * Reads the surface's current pixels at its measured size, blocking until the GL thread has
     * copied them. It must not be called on the GL thread, because the wait would then block the
     * runnable it waits for.
     */
    public Bitmap capture1() {
        final Semaphore waiter = new Semaphore(0);

        final int width = mGLSurfaceView.getMeasuredWidth();
        final int height = mGLSurfaceView.getMeasuredHeight();

        final int[] pixelMirroredArray = new int[width * height];
        // The read is queued to the GL thread because glReadPixels needs that thread's context;
        // requestRender below wakes the render loop.
        mGPUImage.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                IntBuffer pixelBuffer = IntBuffer.allocate(width * height);
                // The rows come back bottom row first.
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                        pixelBuffer);
                int[] pixelArray = pixelBuffer.array();

                // Convert upside down mirror-reversed image to right-side up normal
                // image.
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        pixelMirroredArray[(height - i - 1) * width + j] = pixelArray[i * width + j];
                    }
                }
                waiter.release();
            }
        });
        requestRender();
        try {
            waiter.acquire();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bytes are copied unchanged, so the RGBA order read from GL lands as-is in the
        // ARGB_8888 bitmap.
        result.copyPixelsFromBuffer(IntBuffer.wrap(pixelMirroredArray));

        return result;
    }

    /**
     * A black overlay with a centered spinner that covers the surface while capture(int, int)
     * resizes it.
     */
    private class LoadingView extends FrameLayout {
        public LoadingView(Context context) {
            super(context);
            init();
        }

        public LoadingView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            ProgressBar progressBar = new ProgressBar(getContext());
            FrameLayout.LayoutParams progressBarLP =
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            progressBar.setLayoutParams(progressBarLP);
            addView(progressBar);
            this.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * The method blocks on work posted to the UI thread and the GL thread, so it refuses the UI
     * thread, where it would never be woken.
     */
    public Bitmap capture(final int width, final int height) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Do not call this method from the UI thread!");
        }

        // Must be set before the relayout posted below so that GPUImageGLSurfaceView measures to
        // this size.
        mForceSize = new Size(width, height);

        final Semaphore waiter = new Semaphore(0);

        // The listener removes itself on the first layout pass, so it releases the semaphore only
        // once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before JELLY_BEAN only the older removeGlobalOnLayoutListener name is available.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                waiter.release();
            }
        });

        post(new Runnable() {
            @Override
            public void run() {
                addView(new LoadingView(getContext()));
                mGLSurfaceView.requestLayout();
            }
        });

        try {
            // The same semaphore is reused: this wait takes the layout permit, and the next wait
            // takes the permit from the GL thread.
            waiter.acquire();

            // The GL thread runs this runnable only after the earlier layout work has been
            // handled, so the read that follows sees the resized surface.
            mGPUImage.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    waiter.release();
                }
            });

            requestRender();

            waiter.acquire();

            Bitmap bmp = this.capture1();

            // Clears the forced size and relayouts, so the surface returns to its normal size
            // after the read.
            mForceSize = null;
            post(new Runnable() {
                @Override
                public void run() {
                    mGLSurfaceView.requestLayout();
                }
            });
            requestRender();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Index 1 is the LoadingView added above, removed after a 300 ms delay that
                    // leaves time for the restored frame to draw.
                    removeViewAt(1);
                }
            }, 300);

            return bmp;
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows the given throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased at runtime, so the checked exception propagates without being
        // declared; callers write "throw sneakyThrow(e)" so the compiler treats the call as a
        // throw.
        throw (T) throwable;
    }

    private class GPUImageGLSurfaceView extends GLSurfaceView {

        public GPUImageGLSurfaceView(Context context) {
            super(context);
        }

        public GPUImageGLSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A forced size overrides the parent's specs, which lets a capture render larger or
            // smaller than the view on screen.
            if (mForceSize != null) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(mForceSize.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mForceSize.height, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
