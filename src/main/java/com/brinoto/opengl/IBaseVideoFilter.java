package com.brinoto.opengl;

/**
 * A filter fed by a video: it owns the external (OES) texture the video decodes into and latches
 * the newest frame on the GL thread.
 */
public interface IBaseVideoFilter {

    /**
     * Creates the external texture the video is decoded into; -1 on failure. GL thread only.
     */
    int generateBaseVideoTexture();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Latches the newest decoded frame into the external texture. GL thread only.
     */
    void updateTexImage();
}
