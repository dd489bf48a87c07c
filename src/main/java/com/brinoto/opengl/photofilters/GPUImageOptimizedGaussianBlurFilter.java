/*
 * Builds a separable Gaussian blur as two passes that run the same generated shader pair, the
 * first stepping horizontally and the second vertically. setBlurRadius turns a radius into an even
 * sample radius, bakes the tap weights and offsets into GLSL source, and replaces the group's two
 * filters with fresh ones. initTexelOffsets then sets each pass's step uniforms, so only the axis
 * differs. Neighbouring taps are merged into one read placed between two texels, so linear texture
 * filtering mixes both with their combined weight. The step size follows the output size unless a
 * current width or height was set explicitly.
 */
package com.brinoto.opengl.photofilters;

import android.opengl.GLES20;

import com.brinoto.opengl.GPUImageFilter;

import java.util.Locale;

public class GPUImageOptimizedGaussianBlurFilter extends GPUImageFilterGroup {

    /**
     * Generated GLSL shared by both pass filters and rebuilt on every setBlurRadius call.
     */
    private String mVertexShader;
    private String mFragmentShader;

    private GPUImageFilter mFirstPassFilter;
    private GPUImageFilter mSecondPassFilter;

    /**
     * Last rounded radius; setBlurRadius also passes it as the Gaussian sigma when building the
     * shaders.
     */
    private int mBlurRadius = 4;
    private float mBlurSigma = 2.f;
    /**
     * Size the texel step is derived from; 0 means initTexelOffsets takes it from the output size.
     */
    private int mCurrentOutputWidth = 0, mCurrentOutputHeight = 0;

    public GPUImageOptimizedGaussianBlurFilter() {
        super(null);
        setBlurRadius(4);
    }


    /**
     * Emits a fragment shader that sums weighted texture reads around blurCoordinates[0].
     * blurRadius must be even, as setBlurRadius ensures, so the highest weight index read,
     * 2·(blurRadius/2), equals blurRadius and stays inside the blurRadius+1 weights.
     */
    private String fragmentShaderForOptimizedBlurOfRadius(int blurRadius, float sigma) {
        int _centralWeightIndex = blurRadius + 1;
        // Only the centre and one side are stored, because the kernel is symmetric.
        double[] standardGaussianWeights = new double[_centralWeightIndex];
        {
            float sumOfWeights = 0;
            for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < _centralWeightIndex; currentGaussianWeightIndex++) {
                // Normal density at distance i for this sigma; its constant factor cancels in the
                // normalisation below.
                standardGaussianWeights[currentGaussianWeightIndex] = (1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(sigma, 2.0)));

                if (currentGaussianWeightIndex == 0) {
                    sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
                } else {
                    // Taps other than the centre occur on both sides, so they count twice;
                    // dividing by this sum makes the full 2·blurRadius+1 tap kernel add up to 1.
                    sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
                }
            }

            for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < _centralWeightIndex; currentGaussianWeightIndex++) {
                standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
            }
        }


        int numberOfOptimizedOffsets;
        int trueNumberOfOptimizedOffsets;
        {
            // Two neighbouring taps share one read per side, rounded up: sample radius 10 needs 5
            // reads. Only the first 7 get precomputed coordinates from the vertex shader.
            trueNumberOfOptimizedOffsets = blurRadius / 2 + (blurRadius % 2);
            numberOfOptimizedOffsets = Math.min(trueNumberOfOptimizedOffsets, 7);
        }

        String shaderString = "";

        {
            shaderString +=
                    "uniform sampler2D inputImageTexture;\n"
                            + "uniform highp float texelWidthOffset;\n"
                            + "uniform highp float texelHeightOffset;\n"
                            + String.format(Locale.ENGLISH, "varying highp vec2 blurCoordinates[%d];\n", (1 + (numberOfOptimizedOffsets * 2)))
                            + "void main()\n {\n"
                            + "lowp vec4 sum = vec4(0.0);\n";
        }
        shaderString += String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n", standardGaussianWeights[0]);
        {

            for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++) {
                // Read pair i covers taps 2i+1 and 2i+2; coordinates 2i+1 and 2i+2 hold the plus
                // and minus sides of the same offset, so both get the merged weight.
                float firstWeight = (float) standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
                float secondWeight = (float) standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;

                shaderString += String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", (currentBlurCoordinateIndex * 2 + 1), optimizedWeight);
                shaderString += String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", (currentBlurCoordinateIndex * 2 + 2), optimizedWeight);
            }
        }


        {
            // Offsets beyond the available varyings are computed in the fragment shader
            if (trueNumberOfOptimizedOffsets > numberOfOptimizedOffsets) {

                // Pairs past the seventh are offset here from the centre coordinate. Example:
                // sigma 8 gives sample radius 18, hence 9 pairs, so pairs 7 and 8 are computed in
                // this loop.
                shaderString += "highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n";

                for (int currentOverlowTextureRead = numberOfOptimizedOffsets; currentOverlowTextureRead < trueNumberOfOptimizedOffsets; currentOverlowTextureRead++) {
                    float firstWeight = (float) standardGaussianWeights[currentOverlowTextureRead * 2 + 1];
                    float secondWeight = (float) standardGaussianWeights[currentOverlowTextureRead * 2 + 2];

                    float optimizedWeight = firstWeight + secondWeight;
                    // Weight-centred position between taps 2i+1 and 2i+2, so one linearly filtered
                    // read returns their weighted mix.
                    float optimizedOffset = ((firstWeight * (currentOverlowTextureRead * 2 + 1)) + (secondWeight * (currentOverlowTextureRead * 2 + 2))) / optimizedWeight;

                    shaderString += String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * %f) * %f;\n", optimizedOffset, optimizedWeight);
                    shaderString += String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * %f) * %f;\n", optimizedOffset, optimizedWeight);
                }
            }
        }

        {
            shaderString += "gl_FragColor = sum;\n}\n";
        }

        return shaderString;
    }

    /**
     * Emits the vertex shader, which fills the centre coordinate and the plus and minus
     * coordinates for up to 7 read pairs. The weights are recomputed exactly as in the fragment
     * generator, so the offsets agree with the weights applied there.
     */
    private String vertexShaderForOptimizedBlurOfRadius(int blurRadius, float sigma) {

        int _centralWeightIndex = blurRadius + 1;
        double[] standardGaussianWeights = new double[_centralWeightIndex];
        {
            float sumOfWeights = 0;
            for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < _centralWeightIndex; currentGaussianWeightIndex++) {
                standardGaussianWeights[currentGaussianWeightIndex] = (1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(sigma, 2.0)));

                if (currentGaussianWeightIndex == 0) {
                    sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
                } else {
                    sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
                }
            }

            for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < _centralWeightIndex; currentGaussianWeightIndex++) {
                standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
            }
        }

        // Must match the fragment shader's count and cap, or the two varying arrays differ in
        // length.
        int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);

        float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];

        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            float firstWeight = (float) standardGaussianWeights[currentOptimizedOffset * 2 + 1];
            float secondWeight = (float) standardGaussianWeights[currentOptimizedOffset * 2 + 2];

            float optimizedWeight = firstWeight + secondWeight;

            optimizedGaussianOffsets[currentOptimizedOffset] = ((firstWeight * (currentOptimizedOffset * 2 + 1)) + (secondWeight * (currentOptimizedOffset * 2 + 2))) / optimizedWeight;
        }

        String shaderString = "";


        {
            shaderString +=
                    "attribute vec4 position;\n"
                            + "attribute vec4 inputTextureCoordinate;\n"
                            + "uniform float texelWidthOffset;\n"
                            + "uniform float texelHeightOffset;\n"
                            + String.format(Locale.ENGLISH, "varying vec2 blurCoordinates[%d];\n", (1 + (numberOfOptimizedOffsets * 2)))
                            + "void main()\n {\n"
                            + "gl_Position = position;\n"
                            + "vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n";
        }

        shaderString += "blurCoordinates[0] = inputTextureCoordinate.xy;\n";
        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
            // singleStepOffset comes from the uniforms; one pass sets only its x part and the
            // other only its y part, so the same source blurs along a single axis per pass.
            shaderString += String.format(Locale.ENGLISH, "blurCoordinates[%d] = inputTextureCoordinate.xy + singleStepOffset * %f;\n"
                    + "blurCoordinates[%d] = inputTextureCoordinate.xy - singleStepOffset * %f;\n", ((currentOptimizedOffset * 2) + 1), optimizedGaussianOffsets[currentOptimizedOffset],
                    ((currentOptimizedOffset * 2) + 2), optimizedGaussianOffsets[currentOptimizedOffset]);
        }

        shaderString += "}\n";

        return shaderString;
    }

    /**
     * Reads uniform locations from each pass's program, so it depends on setBlurRadius having
     * placed the horizontal pass at index 0 and the vertical pass at index 1.
     */
    protected void initTexelOffsets() {
        // A size already set is kept here; only a zero value picks up the current output size.
        if (mCurrentOutputWidth == 0)
            mCurrentOutputWidth = mOutputWidth;
        if (mCurrentOutputHeight == 0)
            mCurrentOutputHeight = mOutputHeight;
        float ratio = getHorizontalTexelOffsetRatio();
        GPUImageFilter filter0 = mFilters.get(0);
        int uniform0 = GLES20.glGetUniformLocation(filter0.getProgram(), "texelWidthOffset");
        int uniform1 = GLES20.glGetUniformLocation(filter0.getProgram(), "texelHeightOffset");
        // One texel horizontally in texture coordinates, e.g. 1/1080 for width 1080; the zero
        // height step keeps this pass on the x axis.
        filter0.setFloat(uniform0, ratio / mCurrentOutputWidth);
        filter0.setFloat(uniform1, 0);

        float ratio2 = getVerticalTexelOffsetRatio();
        GPUImageFilter filter1 = mFilters.get(1);
        int uniform2 = GLES20.glGetUniformLocation(filter1.getProgram(), "texelWidthOffset");
        int uniform3 = GLES20.glGetUniformLocation(filter1.getProgram(), "texelHeightOffset");
        filter1.setFloat(uniform2, 0);
        // The second pass steps only vertically, completing the separable blur.
        filter1.setFloat(uniform3, ratio2 / mCurrentOutputHeight);
    }


    @Override
    public void onInit() {
        // The passes' programs must exist before uniforms can be looked up, so offsets are set
        // after the group's own init.
        super.onInit();
        initTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The old size is captured before super updates it, so a current size equal to it is
        // treated as following the output and moves with it, while a different size set through
        // the setters is kept. Example: width 540 set while output is 1080 stays 540 when output
        // becomes 720.
        int oldWidth = mOutputWidth, oldHeight = mOutputHeight;
        super.onOutputSizeChanged(width, height);
        if (mCurrentOutputWidth == oldWidth)
            mCurrentOutputWidth = width;
        if (mCurrentOutputHeight == oldHeight)
            mCurrentOutputHeight = height;
        initTexelOffsets();
    }


    /**
     * Scale on the horizontal step, where 1.0 means one texel per step; public and non-final, so a
     * subclass can widen or narrow the spread.
     */
    public float getHorizontalTexelOffsetRatio() {
        return 1.0f;
    }

    public float getVerticalTexelOffsetRatio() {
        return 1.0f;
    }

    /**
     * Rounds the value, uses it as sigma and finds the distance where the weight falls to 1/256.
     * Example: 4 gives sqrt(-32·ln(sqrt(32π)/256)) ≈ 10.18, floored to 10, so 5 read pairs; 1
     * gives 3, rounded up to 4. Values that round to 0 skip the calculation and keep sample radius
     * 0.
     */
    public void setBlurRadius(float value) {

        if (mFilters != null) {
            // The old passes are dropped so the new pair lands at indices 0 and 1, where
            // initTexelOffsets looks for them.
            mFilters.clear();
        }

        mBlurRadius = Math.round(value);


        int calculatedSampleRadius = 0;
        {
            if (mBlurRadius >= 1) // Avoid taking the log of zero here
            {
                float minimumWeightToFindEdgeOfSamplingArea = 1f / 256;
                calculatedSampleRadius = (int) Math.floor(Math.sqrt(-2.0 * Math.pow(mBlurRadius, 2.0) * Math.log(minimumWeightToFindEdgeOfSamplingArea * Math.sqrt(2.0 * Math.PI * Math.pow(mBlurRadius, 2.0)))));
                calculatedSampleRadius += calculatedSampleRadius % 2; // Round up to an even sample radius
            }
        }

        mVertexShader = vertexShaderForOptimizedBlurOfRadius(calculatedSampleRadius, mBlurRadius);
        mFragmentShader = fragmentShaderForOptimizedBlurOfRadius(calculatedSampleRadius, mBlurRadius);

        // Two separate instances of the same shaders, so each pass holds its own offset uniforms.
        mFirstPassFilter = new GPUImageFilter(mVertexShader, mFragmentShader);
        mSecondPassFilter = new GPUImageFilter(mVertexShader, mFragmentShader);

        addFilter(mFirstPassFilter);
        addFilter(mSecondPassFilter);
    }

    /**
     * Overrides the height the vertical step is based on; it takes effect on the next
     * initTexelOffsets and survives resizes unless it equals the old output height.
     */
    public void setCurrentOutputHeight(int mCurrentOutputHeight) {
        this.mCurrentOutputHeight = mCurrentOutputHeight;
    }

    public void setCurrentOutputWidth(int mCurrentOutputWidth) {
        this.mCurrentOutputWidth = mCurrentOutputWidth;

    }

}
