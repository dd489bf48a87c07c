package com.brinoto.opengl.video;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.brinoto.IGlVideoFilter;

import java.util.Arrays;

/**
 * The decoders' output surfaces and the filter that composes them (after Mp4Composer's
 * DecoderSurface, for several inputs): one SurfaceTexture on each of the filter's input textures,
 * and a Surface on each for a decoder. {@link #awaitNewImage()} waits for the decoders' new frames
 * and latches them; {@link #drawImage()} lets the filter draw the composed frame into the current
 * (encoder) surface. Made on the thread whose EGL context is current.
 */
class DecoderSurface implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "DecoderSurface";
    private static final long FRAME_TIMEOUT_MS = 2500;

    private final IGlVideoFilter mFilter;
    private final SurfaceTexture[] mSurfaceTextures;
    private final Surface[] mSurfaces;
    private final boolean[] mFrameAvailable;
    private final Object mFrameLock = new Object();
    private boolean mFinished;

    DecoderSurface(IGlVideoFilter filter) {
        mFilter = filter;
        filter.setUpSurface();
        int count = filter.count();
        mSurfaceTextures = new SurfaceTexture[count];
        mSurfaces = new Surface[count];
        mFrameAvailable = new boolean[count];
        for (int i = 0; i < count; i++) {
            mSurfaceTextures[i] = new SurfaceTexture(filter.getTextureId(i));
            mSurfaceTextures[i].setOnFrameAvailableListener(this);
            mSurfaces[i] = new Surface(mSurfaceTextures[i]);
            filter.setSurfaceTexture(mSurfaceTextures[i], i);
        }
    }

    int getCount() {
        return mSurfaces.length;
    }

    /** The surface decoder {@code index} renders into. */
    Surface getSurface(int index) {
        return mSurfaces[index];
    }

    /**
     * Waits (up to 2.5 s) until a decoder has delivered a frame, then latches every input that
     * has a new one. Returns at once after {@link #markFinished()}.
     */
    void awaitNewImage() {
        boolean[] ready = new boolean[mFrameAvailable.length];
        synchronized (mFrameLock) {
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!mFinished && !any(mFrameAvailable)) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    Log.w(TAG, "no decoded frame in " + FRAME_TIMEOUT_MS + " ms");
                    break;
                }
                try {
                    mFrameLock.wait(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            System.arraycopy(mFrameAvailable, 0, ready, 0, ready.length);
            Arrays.fill(mFrameAvailable, false);
        }
        for (int i = 0; i < ready.length; i++) {
            if (ready[i]) {
                mSurfaceTextures[i].updateTexImage();
            }
        }
    }

    /** The filter draws the composed frame. */
    void drawImage() {
        mFilter.draw();
    }

    long getSpeed() {
        return mFilter.getSpeed();
    }

    /** The input has ended: no more waiting for frames. */
    void markFinished() {
        synchronized (mFrameLock) {
            mFinished = true;
            mFrameLock.notifyAll();
        }
    }

    boolean staticMode() {
        return mFilter.staticMode();
    }

    boolean isBlankVideoMode() {
        return mFilter.isBlankVideoMode();
    }

    void release() {
        for (int i = 0; i < mSurfaces.length; i++) {
            mSurfaces[i].release();
            mSurfaceTextures[i].release();
        }
        mFilter.release();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mFrameLock) {
            for (int i = 0; i < mSurfaceTextures.length; i++) {
                if (mSurfaceTextures[i] == surfaceTexture) {
                    mFrameAvailable[i] = true;
                }
            }
            mFrameLock.notifyAll();
        }
    }

    private static boolean any(boolean[] values) {
        for (boolean value : values) {
            if (value) {
                return true;
            }
        }
        return false;
    }
}
