/*
 * Applies thirteen colour adjustments in one GPU fragment pass. setValue stores each slider value,
 * scaled to -1..1, in a map under its type. Before each draw, onDrawArraysPre uploads every
 * uniform and sends 0 for any type never set. isActive lets callers skip the pass while every
 * stored value is 0. setValue, isActive and the upload all lock the instance, so a draw sees the
 * map as it was before or after a set.
 */
package com.brinoto.opengl;

import android.opengl.GLES20;

import com.brinoto.features.BaseFilter;

import java.util.EnumMap;
import java.util.Map;

/**
 * The editor's adjustments in one pass: exposure (±1 stop), brightness, contrast, gamma, warmth,
 * tint, hue (±180°), saturation, red/green/blue offsets, shadows and highlights. Each is set as a
 * slider value -100..100 (0 leaves the image as it is) under its {@code BaseFilter.FilterType}.
 */
class AdjustmentFilter extends GPUImageFilter {

    /** The adjustment types and their uniforms. */
    private static final BaseFilter.FilterType[] TYPES = {
            BaseFilter.FilterType.EXPOSURE, BaseFilter.FilterType.BRIGHTNESS, BaseFilter.FilterType.CONTRAST,
            BaseFilter.FilterType.GAMMA, BaseFilter.FilterType.WARMTH, BaseFilter.FilterType.TINT,
            BaseFilter.FilterType.HUE, BaseFilter.FilterType.SATURATION, BaseFilter.FilterType.RED,
            BaseFilter.FilterType.GREEN, BaseFilter.FilterType.BLUE, BaseFilter.FilterType.SHADOW,
            BaseFilter.FilterType.HIGHLIGHT,
    };
    /**
     * Entry i here is the uniform for TYPES[i], so the two arrays must keep the same order and
     * length.
     */
    private static final String[] UNIFORMS = {
            "exposure", "brightness", "contrast", "gamma", "warmth", "tint", "hue", "saturation",
            "red", "green", "blue", "shadow", "highlight",
    };

    /**
     * The steps run in order, each on the previous result. Exposure multiplies by 2^v (v=1
     * doubles). Brightness adds v/4. Contrast scales around 0.5 by 1+v/2. Gamma raises to 2^-v.
     * Warmth and tint shift channels. Hue rotates the I/Q plane by v·π (v=1 is 180°). Saturation
     * mixes with luma. The RGB offsets add v/4. Shadows and highlights add up to 0.3·v below and
     * above mid luma. The result is clamped to 0..1, and alpha is kept.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float exposure;\n"
            + "uniform float brightness;\n"
            + "uniform float contrast;\n"
            + "uniform float gamma;\n"
            + "uniform float warmth;\n"
            + "uniform float tint;\n"
            + "uniform float hue;\n"
            + "uniform float saturation;\n"
            + "uniform float red;\n"
            + "uniform float green;\n"
            + "uniform float blue;\n"
            + "uniform float shadow;\n"
            + "uniform float highlight;\n"
            + "const vec3 LUMA = vec3(0.299, 0.587, 0.114);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = color.rgb * pow(2.0, exposure);\n"
            + "    c += brightness * 0.25;\n"
            + "    c = (c - 0.5) * (1.0 + contrast * 0.5) + 0.5;\n"
            + "    c = pow(max(c, 0.0), vec3(pow(2.0, -gamma)));\n"
            + "    c += vec3(warmth * 0.08, 0.0, -warmth * 0.08);\n"
            + "    c += vec3(tint * 0.04, -tint * 0.08, tint * 0.04);\n"
            + "    float angle = hue * 3.1415927;\n"
            + "    vec3 yiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312) * c;\n"
            + "    yiq.yz = vec2(yiq.y * cos(angle) - yiq.z * sin(angle), yiq.y * sin(angle) + yiq.z * cos(angle));\n"
            + "    c = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703) * yiq;\n"
            + "    float l = dot(c, LUMA);\n"
            + "    c = mix(vec3(l), c, 1.0 + saturation);\n"
            + "    c += vec3(red, green, blue) * 0.25;\n"
            + "    l = dot(c, LUMA);\n"
            + "    c += shadow * 0.3 * (1.0 - smoothstep(0.0, 0.5, l));\n"
            + "    c += highlight * 0.3 * smoothstep(0.5, 1.0, l);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
            + "}\n";

    private final Map<BaseFilter.FilterType, Float> mValues = new EnumMap<>(BaseFilter.FilterType.class);

    AdjustmentFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Sets one adjustment to a slider value (-100..100, clamped); types that are not adjustments
     * are ignored.
     */
    synchronized void setValue(BaseFilter.FilterType type, int value) {
        for (BaseFilter.FilterType known : TYPES) {
            if (known == type) {
                // The value is clamped before the float division: 150 becomes 100 and then 1.0,
                // and -40 becomes -0.4.
                mValues.put(type, Math.max(-100, Math.min(100, value)) / 100f);
                return;
            }
        }
    }

    /** True when some adjustment is not 0, i.e. the pass changes the image. */
    synchronized boolean isActive() {
        for (Float value : mValues.values()) {
            // The comparison is on unboxed values; a type set back to 0 keeps its map entry but
            // does not count as active.
            if (value != 0f) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDrawArraysPre() {
        int program = getProgram();
        synchronized (this) {
            for (int i = 0; i < TYPES.length; i++) {
                Float value = mValues.get(TYPES[i]);
                // Locations are looked up on every draw. A name the compiled program lacks yields
                // -1, and glUniform1f silently ignores that location.
                GLES20.glUniform1f(GLES20.glGetUniformLocation(program, UNIFORMS[i]), value != null ? value : 0f);
            }
        }
    }
}
