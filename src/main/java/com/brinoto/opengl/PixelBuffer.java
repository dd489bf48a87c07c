package com.brinoto.opengl;

/**
 * GPUImage's off-screen EGL pbuffer of a given size: a renderer set on it draws into it, and
 * {@code getBitmap()} reads the result back. Must be used on the thread that created it.
 */
public class PixelBuffer extends jp.co.cyberagent.android.gpuimage.PixelBuffer {

    public PixelBuffer(final int width, final int height) {
        super(width, height);
    }
}
