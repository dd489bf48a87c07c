package com.brinoto.opengl.video;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.IBaseVideoFilter;
import com.brinoto.opengl.OpenGlUtils;
import com.brinoto.opengl.Rotation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The editor's image pipeline on a GLSurfaceView: the current image, the filter it is drawn
 * through, and the {@link VideoGPUImageRenderer} that draws them (adapted from GPUImage's
 * {@code GPUImage}). Images given as a file or URI are decoded off the main thread, scaled down to
 * fit the surface (or 2048 pixels before the surface is known) and turned upright.
 */
public class VideoGPUImage {

    public enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP
    }

    /** Called on the main thread with the decoded image (null when it could not be read). */
    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bitmap);
    }

    private static final String TAG = "VideoGPUImage";
    private static final int MAX_DECODE_SIZE = 2048;

    private final Context mContext;
    private final VideoGPUImageRenderer mRenderer;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView mGLSurfaceView;
    private GPUImageFilter mFilter;
    private Bitmap mCurrentBitmap;
    private final AtomicInteger mLoadGeneration = new AtomicInteger();

    public VideoGPUImage(Context context) {
        mContext = context;
        mFilter = new GPUImageFilter();
        mRenderer = new VideoGPUImageRenderer(mFilter);
    }

    /**
     * Draws into the view (OpenGL ES 2, RGBA 8888, redrawn on request).
     */
    public void setGLSurfaceView(GLSurfaceView view) {
        mGLSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        view.getHolder().setFormat(PixelFormat.RGBA_8888);
        view.setRenderer(mRenderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.requestRender();
    }

    public void requestRender() {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.requestRender();
        }
    }

    public void setScaleType(ScaleType scaleType) {
        mRenderer.setScaleType(scaleType);
        requestRender();
    }

    public void setRotation(Rotation rotation) {
        mRenderer.setRotation(rotation);
    }

    public void setBackgroundColor(float red, float green, float blue) {
        mRenderer.setBackgroundColor(red, green, blue);
        requestRender();
    }

    /** Draws the image through this filter from the next frame on (null: unfiltered). */
    public void setFilter(GPUImageFilter filter) {
        mFilter = filter != null ? filter : new GPUImageFilter();
        mRenderer.setFilter(mFilter);
        requestRender();
    }

    /**
     * Sets a filter fed by a video: its newest video frame is latched before each draw while
     * video blending is on.
     */
    public <T extends GPUImageFilter & IBaseVideoFilter> void setVideoFilter(T filter) {
        setFilter(filter);
    }

    public void setImage(Bitmap bitmap) {
        mLoadGeneration.incrementAndGet();
        mCurrentBitmap = bitmap;
        mRenderer.setImageBitmap(bitmap, false);
        requestRender();
    }

    /** Decodes the file in the background, then shows it. */
    public void setImage(File file) {
        setImage(Uri.fromFile(file), null);
    }

    /** Decodes the image in the background, then shows it. */
    public void setImage(Uri uri) {
        setImage(uri, null);
    }

    /**
     * Decodes the image in the background, shows it and tells the listener. A later
     * {@code setImage}, {@link #clearImage()} or {@link #deleteImage()} drops a load in progress.
     */
    public void setImage(final Uri uri, final OnImageLoadedListener listener) {
        final int generation = mLoadGeneration.incrementAndGet();
        final int maxWidth = mRenderer.getSurfaceWidth() > 0 ? mRenderer.getSurfaceWidth() : MAX_DECODE_SIZE;
        final int maxHeight = mRenderer.getSurfaceHeight() > 0 ? mRenderer.getSurfaceHeight() : MAX_DECODE_SIZE;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri, maxWidth, maxHeight);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mLoadGeneration.get()) {
                            return;
                        }
                        if (bitmap != null) {
                            mCurrentBitmap = bitmap;
                            mRenderer.setImageBitmap(bitmap, false);
                            requestRender();
                        }
                        if (listener != null) {
                            listener.onImageLoaded(bitmap);
                        }
                    }
                });
            }
        }, "VideoGPUImage-load").start();
    }

    /** Removes the image; the view shows the background colour. */
    public void deleteImage() {
        mLoadGeneration.incrementAndGet();
        mRenderer.deleteImage();
        mCurrentBitmap = null;
        requestRender();
    }

    /**
     * Replaces the image by one that may have another size: the old texture is dropped first.
     */
    public void resetImage(Bitmap bitmap) {
        mRenderer.deleteImage();
        setImage(bitmap);
    }

    /** Removes the image and drops any image still loading. */
    public void clearImage() {
        deleteImage();
    }

    public int getSurfaceWidth() {
        return mRenderer.getSurfaceWidth();
    }

    public int getSurfaceHeight() {
        return mRenderer.getSurfaceHeight();
    }

    public void setRotateAndScaleTexture(float rotation, float scale) {
        mRenderer.setRotateAndScaleTexture(rotation, scale);
        requestRender();
    }

    public void resetZoomEffect() {
        mRenderer.resetZoomEffect();
        requestRender();
    }

    public void enableVideoBlendMode(boolean enable) {
        mRenderer.enableVideoBlendMode(enable);
    }

    public void enableRecording(boolean recording) {
        mRenderer.enableRecording(recording);
    }

    public void setImageScaleAndTranslation(float scale, float translationX, float translationY) {
        mRenderer.setImageScaleAndTranslation(scale, translationX, translationY);
    }

    public void setRecorderListener(VideoGPUImageRenderer.OnRecordingConfigureListener listener) {
        mRenderer.setRecorderListener(listener);
    }

    public void setRenderingListener(VideoGPUImageRenderer.RenderingListener listener) {
        mRenderer.setRenderingListener(listener);
    }

    /** Width of the current image (as decoded; 0 before it is uploaded). */
    public int getScaledBitmapWidth() {
        return mCurrentBitmap != null ? mCurrentBitmap.getWidth() : mRenderer.getImageWidth();
    }

    public int getScaledBitmapHeight() {
        return mCurrentBitmap != null ? mCurrentBitmap.getHeight() : mRenderer.getImageHeight();
    }

    public Bitmap getCurrentBitmap() {
        return mCurrentBitmap;
    }

    /** Runs on the GL thread after the next frame; a render is not requested. */
    public void runOnGLThread(Runnable runnable) {
        mRenderer.runOnDrawEnd(runnable);
    }

    public VideoGPUImageRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * Decodes the image at a power-of-two sample size that fits (maxWidth, maxHeight), turned
     * upright by its orientation; null when unreadable.
     */
    private Bitmap decode(Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while ((bounds.outWidth + sample - 1) / sample > maxWidth || (bounds.outHeight + sample - 1) / sample > maxHeight) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap;
            try (InputStream in = open(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int degrees = OpenGlUtils.getImageOrientation(mContext, uri);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "can't load " + uri, e);
            return null;
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        return in;
    }
}
