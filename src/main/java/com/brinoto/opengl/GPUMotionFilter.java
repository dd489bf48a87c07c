package com.brinoto.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Locale;

/**
 * Warps the image by the triangle mesh of the native motion filter: each output pixel looks up,
 * in a per-frame mask, the moved triangle it lies in and samples the image through that
 * triangle's affine transform (moved → original). Two waves, half a loop apart, are warped and
 * cross-faded by their weights so that the loop has no seam.
 * <p>
 * Inputs, as the animation thread builds them:
 * <ul>
 * <li>{@link #setWrapMat}: per wave, two rows of four floats per triangle {@code t} (rows
 * {@code 2t} and {@code 2t+1}): the three affine coefficients in pixels, then 255 to mark the row
 * as set;</li>
 * <li>{@link #setBitmap} / {@link #setLastBitmap}: per wave, the mask of the moved triangles:
 * red channel {@code t + 1} where triangle {@code t} lies, 0 where the image does not move (so a
 * mask addresses 255 triangles);</li>
 * <li>{@link #setFifthBitmap}: the motion mask; while animating its red channel is how much of
 * the motion a pixel takes (none where black), and in mask mode ({@link #setIsMask}) its white
 * (painted) parts are shown tinted red;</li>
 * <li>{@link #setFourthBitmap}: a watermark drawn over the result when
 * {@link #enableWaterMark} is on.</li>
 * </ul>
 * When neither animating, showing the mask nor watermarking, the image passes through unchanged.
 */
public class GPUMotionFilter extends GPUImageFilter {

    private static final String TAG = "GPUMotionFilter";
    /** Rows of the matrix arrays are allotted in blocks of this size. */
    private static final int ROW_BLOCK = 16;
    private static final int MASK1_UNIT = 3;
    private static final int MASK2_UNIT = 4;
    private static final int WATERMARK_UNIT = 5;
    private static final int MOTION_MASK_UNIT = 6;

    private static final String WARP_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    private final Object mLock = new Object();
    private float[] mWrap1;
    private float[] mWrap2;
    private float mAlpha1;
    private float mAlpha2;
    private int mImageWidth;
    private int mImageHeight;
    private volatile boolean mAnimating;
    private volatile boolean mShowMask;
    private volatile boolean mGifMode;
    private volatile boolean mWaterMark;
    private volatile int mRows = ROW_BLOCK;

    /** The five inputs besides the image: bitmap waiting for upload, and texture. */
    private final BitmapTexture mMask1 = new BitmapTexture();
    private final BitmapTexture mMask2 = new BitmapTexture();
    private final BitmapTexture mWatermark = new BitmapTexture();
    private final BitmapTexture mMotionMask = new BitmapTexture();

    private int mWarpProgram;
    private int mWarpRows;
    private FloatBuffer mRowBuffer;

    public GPUMotionFilter() {
        super();
    }

    /**
     * Sets both waves' matrices and their weights ({@code alpha1 + alpha2} is normally 1).
     */
    public void setWrapMat(float[] wrap1, float[] wrap2, float alpha1, float alpha2) {
        synchronized (mLock) {
            mWrap1 = wrap1;
            mWrap2 = wrap2;
            mAlpha1 = alpha1;
            mAlpha2 = alpha2;
        }
    }

    /** Triangle mask of the first wave. */
    public void setBitmap(Bitmap bitmap) {
        mMask1.set(bitmap);
    }

    /** Triangle mask of the second wave. */
    public void setLastBitmap(Bitmap bitmap) {
        mMask2.set(bitmap);
    }

    /** Watermark, drawn while {@link #enableWaterMark} is on. */
    public void setFourthBitmap(Bitmap bitmap) {
        mWatermark.set(bitmap);
    }

    /** Motion mask; null removes it (everything moves, nothing is tinted). */
    public void setFifthBitmap(Bitmap bitmap) {
        mMotionMask.set(bitmap);
    }

    /**
     * Size in pixels of the image the matrices and masks refer to.
     */
    public void setHeightWidth(int width, int height) {
        synchronized (mLock) {
            mImageWidth = width;
            mImageHeight = height;
        }
    }

    public void setIsAnimating(boolean animating) {
        mAnimating = animating;
    }

    public void setIsMask(boolean showMask) {
        mShowMask = showMask;
    }

    /**
     * GIF frames: output alpha is forced to opaque (a GIF has no partial transparency).
     */
    public void enableGifMode(boolean gifMode) {
        mGifMode = gifMode;
    }

    public void enableWaterMark(boolean waterMark) {
        mWaterMark = waterMark;
    }

    /**
     * Number of matrix rows (vec4) the shader holds for a mesh of {@code rows} rows (two per
     * triangle): rounded up to a block of 16; the filter uses it from its next draw. The arrays
     * given to {@link #setWrapMat} hold four floats per row.
     */
    public int getCount(int rows) {
        int count = Math.max(ROW_BLOCK, ((rows + ROW_BLOCK - 1) / ROW_BLOCK) * ROW_BLOCK);
        mRows = count;
        return count;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        boolean warp = mAnimating || (mShowMask && mMotionMask.isSet()) || mWaterMark;
        if (!warp || !isInitialized()) {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        if (mWarpProgram == 0 || mWarpRows != effectiveRows(mRows)) {
            buildWarpProgram(effectiveRows(mRows));
        }
        if (mWarpProgram == 0) {
            return;
        }
        mMask1.upload();
        mMask2.upload();
        mWatermark.upload();
        mMotionMask.upload();

        int program = mWarpProgram;
        GLES20.glUseProgram(program);
        float[] wrap1;
        float[] wrap2;
        float alpha1;
        float alpha2;
        int width;
        int height;
        synchronized (mLock) {
            wrap1 = mWrap1;
            wrap2 = mWrap2;
            alpha1 = mAlpha1;
            alpha2 = mAlpha2;
            width = mImageWidth;
            height = mImageHeight;
        }
        setRows(program, "wrapMat1", wrap1);
        setRows(program, "wrapMat2", wrap2);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "alpha1"), alpha1);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "alpha2"), alpha2);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "imageSize"),
                Math.max(1, width), Math.max(1, height));
        boolean animating = mAnimating && wrap1 != null && wrap2 != null;
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "animating"), animating ? 1f : 0f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "showMask"), mShowMask ? 1f : 0f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "gifMode"), mGifMode ? 1f : 0f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "waterMark"),
                mWaterMark && mWatermark.hasTexture() ? 1f : 0f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "hasMask1"), mMask1.hasTexture() ? 1f : 0f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "hasMask2"), mMask2.hasTexture() ? 1f : 0f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "hasMotionMask"),
                mMotionMask.hasTexture() ? 1f : 0f);

        bind(program, "maskTexture1", MASK1_UNIT, mMask1.texture);
        bind(program, "maskTexture2", MASK2_UNIT, mMask2.texture);
        bind(program, "watermarkTexture", WATERMARK_UNIT, mWatermark.texture);
        bind(program, "motionMaskTexture", MOTION_MASK_UNIT, mMotionMask.texture);

        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onDestroy() {
        if (mWarpProgram != 0) {
            GLES20.glDeleteProgram(mWarpProgram);
            mWarpProgram = 0;
        }
        mMask1.delete();
        mMask2.delete();
        mWatermark.delete();
        mMotionMask.delete();
        super.onDestroy();
    }

    /**
     * Rows the device can hold: two arrays within the fragment uniform limit, keeping 16 vectors
     * for the other uniforms. An unknown limit (0) leaves the count as asked.
     */
    private static int effectiveRows(int rows) {
        int[] max = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, max, 0);
        if (max[0] <= 0) {
            return rows;
        }
        return Math.max(1, Math.min(rows, (max[0] - 16) / 2));
    }

    private void buildWarpProgram(int rows) {
        if (mWarpProgram != 0) {
            GLES20.glDeleteProgram(mWarpProgram);
        }
        mWarpProgram = OpenGlUtils.loadProgram(WARP_VERTEX_SHADER, warpFragmentShader(rows));
        mWarpRows = rows;
        mRowBuffer = FloatBuffer.allocate(rows * 4);
        if (mWarpProgram == 0) {
            Log.w(TAG, "motion shader for " + rows + " rows did not build");
        }
    }

    private void setRows(int program, String name, float[] rows) {
        mRowBuffer.clear();
        if (rows != null) {
            mRowBuffer.put(rows, 0, Math.min(rows.length, mRowBuffer.capacity()));
        }
        while (mRowBuffer.hasRemaining()) {
            mRowBuffer.put(0f);
        }
        mRowBuffer.position(0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, name), mWarpRows, mRowBuffer);
    }

    private static void bind(int program, String name, int unit, int texture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture == OpenGlUtils.NO_TEXTURE ? 0 : texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
    }

    private static String warpFunction(String name, String rows, String mask, String hasMask, int count) {
        return String.format(Locale.ROOT, ""
                + "vec2 %1$s(vec2 p) {\n"
                + "    float t = floor(texture2D(%3$s, textureCoordinate).r * 255.0 + 0.5);\n"
                + "    if (%4$s < 0.5 || t < 0.5) return textureCoordinate;\n"
                + "    int row = int(t - 1.0) * 2;\n"
                + "    if (row + 1 >= %5$d) return textureCoordinate;\n"
                + "    vec4 r0 = %2$s[row];\n"
                + "    vec4 r1 = %2$s[row + 1];\n"
                + "    if (r0.w < 254.5) return textureCoordinate;\n"
                + "    vec3 h = vec3(p, 1.0);\n"
                + "    return vec2(dot(r0.xyz, h), dot(r1.xyz, h)) / imageSize;\n"
                + "}\n", name, rows, mask, hasMask, count);
    }

    private static String warpFragmentShader(int rows) {
        return "precision highp float;\n"
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D maskTexture1;\n"
                + "uniform sampler2D maskTexture2;\n"
                + "uniform sampler2D watermarkTexture;\n"
                + "uniform sampler2D motionMaskTexture;\n"
                + "uniform vec4 wrapMat1[" + rows + "];\n"
                + "uniform vec4 wrapMat2[" + rows + "];\n"
                + "uniform float alpha1;\n"
                + "uniform float alpha2;\n"
                + "uniform vec2 imageSize;\n"
                + "uniform float animating;\n"
                + "uniform float showMask;\n"
                + "uniform float gifMode;\n"
                + "uniform float waterMark;\n"
                + "uniform float hasMask1;\n"
                + "uniform float hasMask2;\n"
                + "uniform float hasMotionMask;\n"
                + warpFunction("warp1", "wrapMat1", "maskTexture1", "hasMask1", rows)
                + warpFunction("warp2", "wrapMat2", "maskTexture2", "hasMask2", rows)
                + "void main() {\n"
                + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec4 color = base;\n"
                + "    float motion = hasMotionMask > 0.5 ? texture2D(motionMaskTexture, textureCoordinate).r : 1.0;\n"
                + "    if (animating > 0.5) {\n"
                + "        vec2 p = textureCoordinate * imageSize;\n"
                + "        vec4 c1 = texture2D(inputImageTexture, clamp(warp1(p), 0.0, 1.0));\n"
                + "        vec4 c2 = texture2D(inputImageTexture, clamp(warp2(p), 0.0, 1.0));\n"
                + "        float total = alpha1 + alpha2;\n"
                + "        vec4 moved = total > 0.0 ? (c1 * alpha1 + c2 * alpha2) / total : c1;\n"
                + "        color = mix(base, moved, motion);\n"
                + "    } else if (showMask > 0.5 && hasMotionMask > 0.5) {\n"
                + "        color = vec4(mix(base.rgb, vec3(1.0, 0.0, 0.0), motion * 0.5), base.a);\n"
                + "    }\n"
                + "    if (waterMark > 0.5) {\n"
                + "        vec4 w = texture2D(watermarkTexture, textureCoordinate);\n"
                + "        color = vec4(color.rgb * (1.0 - w.a) + w.rgb, color.a);\n"
                + "    }\n"
                + "    if (gifMode > 0.5) color.a = 1.0;\n"
                + "    gl_FragColor = color;\n"
                + "}\n";
    }

    /**
     * A bitmap input: the newest bitmap set from any thread, uploaded at the next draw on the GL
     * thread into the input's texture (re-created when the size changes), and again after the
     * texture was lost (filter destroyed). A bitmap recycled before its upload is skipped.
     */
    private static final class BitmapTexture {
        private Bitmap bitmap;
        private boolean uploaded = true;
        int texture = OpenGlUtils.NO_TEXTURE;
        private int width;
        private int height;

        synchronized void set(Bitmap newBitmap) {
            bitmap = newBitmap;
            uploaded = false;
        }

        synchronized boolean isSet() {
            return bitmap != null;
        }

        boolean hasTexture() {
            return texture != OpenGlUtils.NO_TEXTURE;
        }

        void upload() {
            Bitmap current;
            synchronized (this) {
                if (uploaded) {
                    return;
                }
                current = bitmap;
                uploaded = true;
            }
            if (current == null) {
                delete();
                return;
            }
            if (current.isRecycled()) {
                return;
            }
            if (texture != OpenGlUtils.NO_TEXTURE && (current.getWidth() != width || current.getHeight() != height)) {
                delete();
            }
            texture = OpenGlUtils.loadTexture(current, texture, false);
            width = current.getWidth();
            height = current.getHeight();
        }

        /** Frees the texture; the bitmap is uploaded again at the next draw. */
        void delete() {
            if (texture != OpenGlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                texture = OpenGlUtils.NO_TEXTURE;
            }
            synchronized (this) {
                uploaded = bitmap == null;
            }
        }
    }
}
