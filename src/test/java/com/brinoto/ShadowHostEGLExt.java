package com.brinoto;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's {@code eglPresentationTimeANDROID} (not in Robolectric): sets the time of the next
 * frame swapped on the surface ({@link ShadowHostEGL14}). Named in robolectric.properties.
 */
@Implements(EGLExt.class)
public class ShadowHostEGLExt {

    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nanoseconds) {
        ShadowHostEGL14.setPresentationTime(surface, nanoseconds);
        return true;
    }
}
