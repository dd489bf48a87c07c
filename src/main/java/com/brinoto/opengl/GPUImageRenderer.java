package com.brinoto.opengl;

/**
 * GPUImage's renderer, taking the app's {@link Rotation}.
 */
public class GPUImageRenderer extends jp.co.cyberagent.android.gpuimage.GPUImageRenderer {

    public GPUImageRenderer(final GPUImageFilter filter) {
        super(filter);
    }

    /**
     * Sets the rotation and the flips of the image.
     */
    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        super.setRotation(rotation.toLibraryRotation(), flipHorizontal, flipVertical);
    }
}
