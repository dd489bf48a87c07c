package com.brinoto.opengl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * An app filter that hands its work to one of the library's filters: the wrapped filter is
 * initialised, sized, drawn and destroyed with this one. Uniforms set on this filter through
 * {@link #setFloat} go to the wrapped filter's program. Used for the library's filters that the
 * app adds to its groups and presets.
 *
 * @param <F> the library filter
 */
public class WrappedFilter<F extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter>
        extends GPUImageFilter {

    protected final F mWrapped;

    public WrappedFilter(F wrapped) {
        super();
        mWrapped = wrapped;
    }

    /**
     * The library filter this one draws with.
     */
    public F getWrapped() {
        return mWrapped;
    }

    @Override
    public void onInit() {
        mWrapped.ifNeedInit();
        super.onInit();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        mWrapped.onOutputSizeChanged(width, height);
    }

    /**
     * Runs the uniforms queued on this filter inside the wrapped program, then draws with it.
     */
    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mWrapped.getProgram());
        runPendingOnDrawTasks();
        mWrapped.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        mWrapped.destroy();
        super.onDestroy();
    }
}
