package com.brinoto.opengl.photofilters;

import android.opengl.GLES20;

import com.brinoto.opengl.GPUImageTwoInputFilter;

/**
 * Overlay blend of a bitmap (the second input) over the image, at an opacity: dark parts of the
 * image are multiplied by the bitmap, light parts screened, and the result mixed with the image by
 * {@code opacity} times the bitmap's alpha.
 */
public class GPUImageCustomOverlayBlendFilter extends GPUImageTwoInputFilter {

    private static final String OVERLAY_BLEND_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform lowp float opacity;\n"
            + "void main() {\n"
            + "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    mediump vec3 low = 2.0 * base.rgb * overlay.rgb;\n"
            + "    mediump vec3 high = 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - overlay.rgb);\n"
            + "    mediump vec3 blended = mix(low, high, step(0.5, base.rgb));\n"
            + "    gl_FragColor = vec4(mix(base.rgb, blended, opacity * overlay.a), base.a);\n"
            + "}\n";

    private float mOpacity = 1f;
    private int mOpacityLocation = -1;

    public GPUImageCustomOverlayBlendFilter() {
        super(OVERLAY_BLEND_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mOpacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
        setFloat(mOpacityLocation, mOpacity);
    }

    /**
     * Strength of the blend, 0 (image unchanged) to 1.
     */
    public void setOpacity(float opacity) {
        mOpacity = opacity;
        if (mOpacityLocation != -1) {
            setFloat(mOpacityLocation, opacity);
        }
    }
}
