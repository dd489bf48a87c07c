package com.brinoto.opengl.video;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.brinoto.opengl.GPUImageFilter;
import com.brinoto.opengl.IBaseVideoFilter;
import com.brinoto.opengl.OpenGlUtils;
import com.brinoto.opengl.Rotation;

import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Renderer of the editor's preview: draws the image through the filter, fitted to the surface
 * (scale type, rotation), then zoomed and panned ({@link #setImageScaleAndTranslation}). On top
 * of GPUImage's renderer it:
 * <ul>
 * <li>latches the newest video frame of a video filter before each draw while video blending is
 * on ({@link #enableVideoBlendMode});</li>
 * <li>while recording, copies each drawn frame into a texture (the blend texture) and hands it,
 * with this thread's EGL context, to the {@link OnRecordingConfigureListener} (the encoder shares
 * the context);</li>
 * <li>tells the {@link RenderingListener} after each frame, so the animation can advance.</li>
 * </ul>
 * Set-up calls may come from any thread; GL work runs on the GL thread at the next draw.
 */
public class VideoGPUImageRenderer implements GLSurfaceView.Renderer {

    /** Called on the GL thread with each frame drawn while recording. */
    public interface OnRecordingConfigureListener {
        void onDrawFrame(EGLContext eglContext, int texture);
    }

    /** Called on the GL thread after each drawn frame, with its time in nanoseconds. */
    public interface RenderingListener {
        void onRendering(long timestamp);
    }

    private static final float[] CUBE = jp.co.cyberagent.android.gpuimage.GPUImageRenderer.CUBE;

    private GPUImageFilter mFilter;
    private final Queue<Runnable> mRunOnDraw = new LinkedList<>();
    private final Queue<Runnable> mRunOnDrawEnd = new LinkedList<>();
    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;

    private int mGLTextureId = OpenGlUtils.NO_TEXTURE;
    private Bitmap mBitmap;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mImageWidth;
    private int mImageHeight;

    private Rotation mRotation = Rotation.NORMAL;
    private boolean mFlipHorizontal;
    private boolean mFlipVertical;
    private VideoGPUImage.ScaleType mScaleType = VideoGPUImage.ScaleType.CENTER_INSIDE;
    private float mBackgroundRed;
    private float mBackgroundGreen;
    private float mBackgroundBlue;

    private volatile float mScale = 1f;
    private volatile float mTranslationX;
    private volatile float mTranslationY;
    private volatile float mTextureRotation;
    private volatile float mTextureScale = 1f;

    private volatile boolean mVideoBlend;
    private volatile boolean mRecording;
    private volatile OnRecordingConfigureListener mRecorderListener;
    private volatile RenderingListener mRenderingListener;
    private int mBlendTexture = OpenGlUtils.NO_TEXTURE;
    private int mBlendWidth;
    private int mBlendHeight;

    public VideoGPUImageRenderer(GPUImageFilter filter) {
        mFilter = filter;
        mGLCubeBuffer = OpenGlUtils.floatBuffer(CUBE);
        mGLTextureBuffer = OpenGlUtils.floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(mBackgroundRed, mBackgroundGreen, mBackgroundBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // A new context has none of the old textures: the image is uploaded again.
        mGLTextureId = OpenGlUtils.NO_TEXTURE;
        mBlendTexture = OpenGlUtils.NO_TEXTURE;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mGLTextureId = OpenGlUtils.loadTexture(mBitmap, OpenGlUtils.NO_TEXTURE, false);
        }
        // A filter initialised in a lost context has stale programs: it is built again.
        if (mFilter.isInitialized()) {
            mFilter.destroy();
        }
        mFilter.ifNeedInit();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(mFilter.getProgram());
        mFilter.onOutputSizeChanged(width, height);
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClearColor(mBackgroundRed, mBackgroundGreen, mBackgroundBlue, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        runAll(mRunOnDraw);
        if (mVideoBlend && mFilter instanceof IBaseVideoFilter) {
            ((IBaseVideoFilter) mFilter).updateTexImage();
        }
        if (mGLTextureId != OpenGlUtils.NO_TEXTURE) {
            mFilter.onDraw(mGLTextureId, mGLCubeBuffer, mGLTextureBuffer);
        }
        runAll(mRunOnDrawEnd);
        OnRecordingConfigureListener recorder = mRecorderListener;
        if (mRecording && recorder != null && mOutputWidth > 0 && mOutputHeight > 0) {
            recorder.onDrawFrame(EGL14.eglGetCurrentContext(), copyFrameToBlendTexture());
        }
        RenderingListener rendering = mRenderingListener;
        if (rendering != null) {
            rendering.onRendering(System.nanoTime());
        }
    }

    /**
     * Replaces the filter; the old one is destroyed on the GL thread.
     */
    public void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter old = mFilter;
                mFilter = filter;
                if (old != null && old != filter) {
                    old.destroy();
                }
                mFilter.ifNeedInit();
                GLES20.glUseProgram(mFilter.getProgram());
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
    }

    /**
     * Shows the bitmap (uploaded at the next draw; a bitmap of another size gets a new texture).
     * With {@code recycle} the bitmap is recycled once uploaded.
     */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (bitmap.isRecycled()) {
                    return;
                }
                if (mGLTextureId != OpenGlUtils.NO_TEXTURE
                        && (bitmap.getWidth() != mImageWidth || bitmap.getHeight() != mImageHeight)) {
                    GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
                    mGLTextureId = OpenGlUtils.NO_TEXTURE;
                }
                mGLTextureId = OpenGlUtils.loadTexture(bitmap, mGLTextureId, false);
                mImageWidth = bitmap.getWidth();
                mImageHeight = bitmap.getHeight();
                mBitmap = recycle ? null : bitmap;
                if (recycle) {
                    bitmap.recycle();
                }
                adjustImageScaling();
            }
        });
    }

    /**
     * Removes the image and its texture; the view shows the background until the next image.
     */
    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (mGLTextureId != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
                }
                mGLTextureId = OpenGlUtils.NO_TEXTURE;
                mBitmap = null;
            }
        });
    }

    public void setScaleType(VideoGPUImage.ScaleType scaleType) {
        mScaleType = scaleType;
        runOnDraw(this::adjustImageScaling);
    }

    public void setRotation(Rotation rotation) {
        setRotation(rotation, mFlipHorizontal, mFlipVertical);
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mRotation = rotation;
        mFlipHorizontal = flipHorizontal;
        mFlipVertical = flipVertical;
        runOnDraw(this::adjustImageScaling);
    }

    public void setBackgroundColor(float red, float green, float blue) {
        mBackgroundRed = red;
        mBackgroundGreen = green;
        mBackgroundBlue = blue;
    }

    /**
     * Zoom factor and pan of the fitted image, the pan in GL units (2 = the surface's width or
     * height).
     */
    public void setImageScaleAndTranslation(float scale, float translationX, float translationY) {
        mScale = scale;
        mTranslationX = translationX;
        mTranslationY = translationY;
        runOnDraw(this::adjustImageScaling);
    }

    /** Back to the fitted image: zoom 1, no pan. */
    public void resetZoomEffect() {
        setImageScaleAndTranslation(1f, 0f, 0f);
    }

    /**
     * Turns the image by {@code rotation} degrees (clockwise) and scales it by {@code scale},
     * about the surface's centre, before zoom and pan.
     */
    public void setRotateAndScaleTexture(float rotation, float scale) {
        mTextureRotation = rotation;
        mTextureScale = scale;
        runOnDraw(this::adjustImageScaling);
    }

    public float getXTranslation() {
        return mTranslationX;
    }

    public float getYTranslation() {
        return mTranslationY;
    }

    public void enableVideoBlendMode(boolean enable) {
        mVideoBlend = enable;
    }

    /**
     * While on, each drawn frame goes to the recorder listener (see the class comment).
     */
    public void enableRecording(boolean recording) {
        mRecording = recording;
    }

    public void setRecorderListener(OnRecordingConfigureListener listener) {
        mRecorderListener = listener;
    }

    public void setRenderingListener(RenderingListener listener) {
        mRenderingListener = listener;
    }

    public int getSurfaceWidth() {
        return mOutputWidth;
    }

    public int getSurfaceHeight() {
        return mOutputHeight;
    }

    /** Width of the image as uploaded. */
    public int getImageWidth() {
        return mImageWidth;
    }

    /** Height of the image as uploaded. */
    public int getImageHeight() {
        return mImageHeight;
    }

    /** Runs on the GL thread before the next frame is drawn. */
    public void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    /** Runs on the GL thread after the next frame is drawn. */
    public void runOnDrawEnd(Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(runnable);
        }
    }

    private void runAll(Queue<Runnable> queue) {
        while (true) {
            Runnable runnable;
            synchronized (queue) {
                runnable = queue.poll();
            }
            if (runnable == null) {
                return;
            }
            runnable.run();
        }
    }

    /**
     * Copies the surface into the blend texture (made at the surface's size) and returns it.
     */
    private int copyFrameToBlendTexture() {
        if (mBlendTexture == OpenGlUtils.NO_TEXTURE || mBlendWidth != mOutputWidth || mBlendHeight != mOutputHeight) {
            if (mBlendTexture != OpenGlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{mBlendTexture}, 0);
            }
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mBlendTexture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBlendTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mOutputWidth, mOutputHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            mBlendWidth = mOutputWidth;
            mBlendHeight = mOutputHeight;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBlendTexture);
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, mOutputWidth, mOutputHeight);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return mBlendTexture;
    }

    /**
     * Fits the image into the surface by the scale type (as GPUImage does), then applies the
     * texture rotation and scale, then zoom and pan, to the quad.
     */
    private void adjustImageScaling() {
        if (mOutputWidth == 0 || mOutputHeight == 0 || mImageWidth == 0 || mImageHeight == 0) {
            return;
        }
        float outputWidth = mOutputWidth;
        float outputHeight = mOutputHeight;
        if (mRotation == Rotation.ROTATION_270 || mRotation == Rotation.ROTATION_90) {
            outputWidth = mOutputHeight;
            outputHeight = mOutputWidth;
        }
        float ratioMax = Math.max(outputWidth / mImageWidth, outputHeight / mImageHeight);
        float ratioWidth = Math.round(mImageWidth * ratioMax) / outputWidth;
        float ratioHeight = Math.round(mImageHeight * ratioMax) / outputHeight;

        float[] cube = CUBE.clone();
        float[] textureCoordinates = TextureRotationUtil.getRotation(mRotation.toLibraryRotation(),
                mFlipHorizontal, mFlipVertical);
        if (mScaleType == VideoGPUImage.ScaleType.CENTER_CROP) {
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            float[] cropped = new float[textureCoordinates.length];
            for (int i = 0; i < cropped.length; i += 2) {
                cropped[i] = addDistance(textureCoordinates[i], distHorizontal);
                cropped[i + 1] = addDistance(textureCoordinates[i + 1], distVertical);
            }
            textureCoordinates = cropped;
        } else {
            for (int i = 0; i < cube.length; i += 2) {
                cube[i] = CUBE[i] / ratioHeight;
                cube[i + 1] = CUBE[i + 1] / ratioWidth;
            }
        }

        double radians = Math.toRadians(mTextureRotation);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float halfWidth = mOutputWidth / 2f;
        float halfHeight = mOutputHeight / 2f;
        for (int i = 0; i < cube.length; i += 2) {
            // Rotated in pixels (y up here, so clockwise is a negative angle) and scaled.
            float x = cube[i] * halfWidth * mTextureScale;
            float y = cube[i + 1] * halfHeight * mTextureScale;
            float rx = x * cos + y * sin;
            float ry = -x * sin + y * cos;
            cube[i] = rx / halfWidth * mScale + mTranslationX;
            cube[i + 1] = ry / halfHeight * mScale + mTranslationY;
        }

        mGLCubeBuffer.clear();
        mGLCubeBuffer.put(cube).position(0);
        mGLTextureBuffer.clear();
        mGLTextureBuffer.put(textureCoordinates).position(0);
    }

    private static float addDistance(float coordinate, float distance) {
        return coordinate == 0.0f ? distance : 1 - distance;
    }
}
