package com.brinoto;

/**
 * The app's shader table, looked up by index. The table itself is hidden (it is shipped encoded
 * and decoded only inside the app's native code); it is not part of this build, and no decoder or
 * copy of its entries is. Each index answers a shader its caller can run in its place:
 * <ul>
 * <li>25, the mask pass of {@code GPUImageUnsharpMaskFilter} (a two-input filter: first input
 * the blurred image, second input the sharp one): a pass-through of the sharp input, so the
 * unsharp mask leaves the image as it is (its {@code intensity} uniform is absent and ignored);
 * </li>
 * <li>any other index: the library's identity fragment shader.</li>
 * </ul>
 */
public final class ImagixAiStrings {

    /** Mask pass of the unsharp mask filter. */
    private static final int UNSHARP_MASK = 25;

    private static final String SECOND_INPUT_PASS_THROUGH = ""
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "}\n";

    private ImagixAiStrings() {
    }

    /**
     * The fragment shader to use for table entry {@code index} (see the class comment).
     */
    public static String getShaderString(int index) {
        if (index == UNSHARP_MASK) {
            return SECOND_INPUT_PASS_THROUGH;
        }
        return jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter.NO_FILTER_FRAGMENT_SHADER;
    }
}
