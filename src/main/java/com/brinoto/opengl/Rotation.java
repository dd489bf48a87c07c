package com.brinoto.opengl;

/**
 * Rotation of the displayed image, in steps of 90 degrees. The library's {@code Rotation} is an
 * enum and cannot be extended, so this one maps onto it.
 */
public enum Rotation {
    NORMAL(jp.co.cyberagent.android.gpuimage.util.Rotation.NORMAL),
    ROTATION_90(jp.co.cyberagent.android.gpuimage.util.Rotation.ROTATION_90),
    ROTATION_180(jp.co.cyberagent.android.gpuimage.util.Rotation.ROTATION_180),
    ROTATION_270(jp.co.cyberagent.android.gpuimage.util.Rotation.ROTATION_270);

    private final jp.co.cyberagent.android.gpuimage.util.Rotation mLibraryRotation;

    Rotation(jp.co.cyberagent.android.gpuimage.util.Rotation libraryRotation) {
        mLibraryRotation = libraryRotation;
    }

    /**
     * The same rotation as the library's enum value.
     */
    public jp.co.cyberagent.android.gpuimage.util.Rotation toLibraryRotation() {
        return mLibraryRotation;
    }
}
