package com.brinoto.opengl;

/**
 * The app's base filter: GPUImage's filter, plus the state the app's filters read directly
 * (program and attribute handles, output size, initialised flag) as protected fields, and a public
 * {@link #setFloat} so that a group can set uniforms on the filters it holds. The no-argument
 * filter draws its input unchanged.
 */
public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {

    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected boolean mIsInitialized;

    public GPUImageFilter() {
        super();
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Compiles the program (on the GL thread) and copies its handles into the protected fields.
     */
    @Override
    public void onInit() {
        super.onInit();
        mGLProgId = super.getProgram();
        mGLAttribPosition = getAttribPosition();
        mGLUniformTexture = getUniformTexture();
        mGLAttribTextureCoordinate = getAttribTextureCoordinate();
        mIsInitialized = true;
    }

    /**
     * Called by {@code destroy()} after the program is deleted.
     */
    @Override
    public void onDestroy() {
        mIsInitialized = false;
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * Sets a float uniform of this filter's program at its next draw.
     */
    @Override
    public void setFloat(final int location, final float floatValue) {
        super.setFloat(location, floatValue);
    }
}
