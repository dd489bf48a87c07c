/*
 * Builds an EGL display, an OpenGL ES 2 context and a window surface over an encoder's input
 * Surface, so that GL drawing lands in the encoder. The constructor does all the EGL setup and
 * throws on a null surface or on any failed setup step. makeCurrent must run on the drawing thread
 * before any GL call. For each frame the caller draws, sets the presentation time, then swaps
 * buffers. release destroys the EGL objects and also releases the Surface passed in, which this
 * object owns from construction.
 */
package com.brinoto.opengl.video;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on an encoder's input surface (after Mp4Composer's EncoderSurface): GL
 * draws into it, each {@link #swapBuffers()} hands a frame to the encoder with the time set by
 * {@link #setPresentationTime}. OpenGL ES 2, recordable config.
 */
class EncoderSurface {

    /**
     * Attribute key of Android's recordable-config extension; setting it to 1 asks for a config
     * whose surfaces an encoder can consume.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private Surface mSurface;

    EncoderSurface(Surface surface) {
        // With EGL_NO_CONTEXT the new context shares no GL objects with any other context.
        this(surface, EGL14.EGL_NO_CONTEXT);
    }

    /**
     * A surface whose context shares textures and programs with {@code sharedContext}.
     */
    EncoderSurface(Surface surface, EGLContext sharedContext) {
        if (surface == null) {
            throw new IllegalArgumentException("no input surface");
        }
        mSurface = surface;
        // A null shared context becomes EGL_NO_CONTEXT, the value eglCreateContext takes for no
        // sharing.
        eglSetup(sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT);
    }

    private void eglSetup(EGLContext sharedContext) {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new IllegalStateException("no EGL display");
        }
        int[] version = new int[2];
        // The major version goes to index 0 and the minor to index 1. Resetting the display on
        // failure keeps release from terminating a display that never initialised.
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            mEglDisplay = EGL14.EGL_NO_DISPLAY;
            throw new IllegalStateException("EGL can't be initialised");
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        // Only one matching config is asked for; numConfigs tells whether any config matched at
        // all.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEglDisplay, attributes, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] == 0 || configs[0] == null) {
            throw new IllegalStateException("no recordable EGL config");
        }
        // Client version 2 pairs with the ES2 renderable type requested in the config above.
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], sharedContext, contextAttributes, 0);
        if (mEglContext == null || mEglContext == EGL14.EGL_NO_CONTEXT) {
            throw new IllegalStateException("no EGL context");
        }
        int[] surfaceAttributes = {EGL14.EGL_NONE};
        // Uses the same config as the context, so makeCurrent can bind the two together.
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mSurface, surfaceAttributes, 0);
        if (mEglSurface == null || mEglSurface == EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("no EGL window surface");
        }
    }

    void makeCurrent() {
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
    }

    boolean swapBuffers() {
        return EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
    }

    /** Time of the next frame, in nanoseconds. */
    void setPresentationTime(long nanoseconds) {
        // The time applies to the frame that the next swapBuffers sends.
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, nanoseconds);
    }

    int getWidth() {
        return query(EGL14.EGL_WIDTH);
    }

    int getHeight() {
        return query(EGL14.EGL_HEIGHT);
    }

    private int query(int what) {
        int[] value = new int[1];
        // The query's result is not checked, so a failed query returns 0.
        EGL14.eglQuerySurface(mEglDisplay, mEglSurface, what, value, 0);
        return value[0];
    }

    /** Frees the EGL objects and releases the input surface. */
    void release() {
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first means the surface and context are not current while they are
            // destroyed.
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mEglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            }
            if (mEglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEglDisplay);
        }
        if (mSurface != null) {
            mSurface.release();
        }
        // Resetting every handle makes a second release skip all EGL work and the Surface release.
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
        mSurface = null;
    }
}
