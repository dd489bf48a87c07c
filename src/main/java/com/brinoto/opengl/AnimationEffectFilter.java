package com.brinoto.opengl;

import android.opengl.GLES20;

/**
 * The camera effect of the layer group's animation modes, one shader for all twelve: a movement
 * of the whole frame that runs once per cycle ({@code progress} 0..1) with a strength
 * ({@code amount} 0..1, from the tilt). At progress 0 every mode but the pixelation shows the
 * frame unchanged, so a cycle starts and ends on the still image.
 * Modes (the positions of {@code BaseFilter.FilterType.ANIM_*}): 1–4 pan left-right, up-down,
 * diagonally and in a circle; 5 swing (rotation); 6 pulsing blur; 7 droplet rings; 8 zoom in and
 * out; 9 shake; 10 glitch (sliced shifts and colour split in bursts); 11 wave warp; 12
 * pixelation growing and shrinking. Mode 0 or an unknown mode leaves the frame as it is.
 */
class AnimationEffectFilter extends GPUImageFilter {

    static final int MODE_COUNT = 12;

    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float mode;\n"
            + "uniform float progress;\n"
            + "uniform float amount;\n"
            + "uniform vec2 texel;\n"
            + "const float PI2 = 6.2831853;\n"
            + "vec4 at(vec2 uv) { return texture2D(inputImageTexture, clamp(uv, 0.0, 1.0)); }\n"
            + "vec2 zoom(vec2 uv, float z) { return (uv - 0.5) / z + 0.5; }\n"
            + "float hash(float n) { return fract(sin(n) * 43758.5453); }\n"
            + "void main() {\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    float w = sin(PI2 * progress);\n"
            + "    float pulse = 0.5 - 0.5 * cos(PI2 * progress);\n"
            + "    float s = 0.08 * amount;\n"
            + "    vec4 color;\n"
            + "    if (mode < 0.5 || mode > 12.5) {\n"
            + "        color = at(uv);\n"
            + "    } else if (mode < 1.5) {\n"
            + "        color = at(zoom(uv, 1.0 + 2.0 * s) + vec2(s * w, 0.0));\n"
            + "    } else if (mode < 2.5) {\n"
            + "        color = at(zoom(uv, 1.0 + 2.0 * s) + vec2(0.0, s * w));\n"
            + "    } else if (mode < 3.5) {\n"
            + "        color = at(zoom(uv, 1.0 + 2.0 * s) + vec2(s * w, s * w));\n"
            + "    } else if (mode < 4.5) {\n"
            + "        vec2 circle = vec2(cos(PI2 * progress) - 1.0, sin(PI2 * progress)) * 0.5;\n"
            + "        color = at(zoom(uv, 1.0 + 2.0 * s) + s * circle);\n"
            + "    } else if (mode < 5.5) {\n"
            + "        float angle = radians(8.0 * amount) * w;\n"
            + "        vec2 d = uv - 0.5;\n"
            + "        vec2 r = vec2(d.x * cos(angle) - d.y * sin(angle), d.x * sin(angle) + d.y * cos(angle));\n"
            + "        color = at(zoom(r + 0.5, 1.0 + 0.2 * amount));\n"
            + "    } else if (mode < 6.5) {\n"
            + "        vec2 offset = texel * 6.0 * amount * pulse;\n"
            + "        color = vec4(0.0);\n"
            + "        for (int x = -1; x <= 1; x++) {\n"
            + "            for (int y = -1; y <= 1; y++) {\n"
            + "                color += at(uv + vec2(float(x), float(y)) * offset);\n"
            + "            }\n"
            + "        }\n"
            + "        color /= 9.0;\n"
            + "    } else if (mode < 7.5) {\n"
            + "        vec2 d = uv - 0.5;\n"
            + "        float r = length(d);\n"
            + "        float ring = sin(r * 60.0 - PI2 * progress * 2.0) * 0.01 * amount * (1.0 - smoothstep(0.0, 0.7, r));\n"
            + "        color = at(uv + normalize(d + 0.00001) * ring * pulse * 2.0);\n"
            + "    } else if (mode < 8.5) {\n"
            + "        color = at(zoom(uv, 1.0 + 0.25 * amount * pulse));\n"
            + "    } else if (mode < 9.5) {\n"
            + "        vec2 jitter = 0.02 * amount * vec2(sin(PI2 * progress * 7.0), sin(PI2 * progress * 5.0));\n"
            + "        color = at(zoom(uv, 1.0 + 0.04 * amount) + jitter);\n"
            + "    } else if (mode < 10.5) {\n"
            + "        float beat = floor(progress * 12.0);\n"
            + "        float burst = step(0.7, hash(beat + 1.0)) * step(0.001, progress);\n"
            + "        float slice = floor(uv.y * 24.0);\n"
            + "        float shift = (hash(slice * 12.9898 + beat * 78.233) - 0.5) * 0.08 * amount * burst;\n"
            + "        float split = 0.01 * amount * burst;\n"
            + "        vec4 g = at(uv + vec2(shift, 0.0));\n"
            + "        color = vec4(at(uv + vec2(shift + split, 0.0)).r, g.g, at(uv + vec2(shift - split, 0.0)).b, g.a);\n"
            + "    } else if (mode < 11.5) {\n"
            + "        vec2 wave = vec2(sin(uv.y * 12.0 + PI2 * progress), sin(uv.x * 12.0 + PI2 * progress)) * 0.015 * amount * pulse;\n"
            + "        color = at(zoom(uv, 1.0 + 0.03 * amount) + wave);\n"
            + "    } else {\n"
            + "        vec2 block = texel * max(1.0, 1.0 + 40.0 * amount * pulse);\n"
            + "        color = at((floor(uv / block) + 0.5) * block);\n"
            + "    }\n"
            + "    gl_FragColor = color;\n"
            + "}\n";

    private volatile int mMode;
    private volatile float mProgress;
    private volatile float mAmount = 0.5f;

    AnimationEffectFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** The animation mode, 1..12; anything else shows the frame unchanged. */
    void setMode(int mode) {
        mMode = mode;
    }

    /** True when the mode moves the frame. */
    boolean isActive() {
        return mMode >= 1 && mMode <= MODE_COUNT;
    }

    /** Position in the cycle: only the fraction counts (1.25 is 0.25). */
    void setProgress(float progress) {
        mProgress = progress - (float) Math.floor(progress);
    }

    /** Strength 0..1. */
    void setAmount(float amount) {
        mAmount = Math.max(0f, Math.min(1f, amount));
    }

    @Override
    protected void onDrawArraysPre() {
        int program = getProgram();
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "mode"), mMode);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "progress"), mProgress);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "amount"), mAmount);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "texel"),
                1f / Math.max(1, mOutputWidth), 1f / Math.max(1, mOutputHeight));
    }
}
