package com.brinoto;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEGL14;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The host's EGL (Robolectric's ShadowEGL14, whose surfaces all share one handle) with what a
 * window surface on a codec's input surface does on a phone: each swap hands the encoder one
 * frame ({@link ShadowHostMediaCodec}) at the time last set by {@code eglPresentationTimeANDROID}
 * ({@link ShadowHostEGLExt}), or at the current time. GL still draws nothing. Named in
 * robolectric.properties.
 */
@Implements(EGL14.class)
public class ShadowHostEGL14 extends ShadowEGL14 {

    private static final Map<EGLSurface, Surface> sWindows = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<EGLSurface, Long> sTimes = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
                                                       int[] attributes, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
        if (window instanceof Surface) {
            sWindows.put(surface, (Surface) window);
        }
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Surface window = sWindows.get(surface);
        Long time = sTimes.remove(surface);
        if (window != null) {
            ShadowHostMediaCodec.frameDrawn(window, time != null ? time : System.nanoTime());
        }
        return true;
    }

    /** The time of the next frame swapped on {@code surface}. */
    static void setPresentationTime(EGLSurface surface, long nanoseconds) {
        sTimes.put(surface, nanoseconds);
    }

    @Resetter
    public static void reset() {
        sWindows.clear();
        sTimes.clear();
    }
}
